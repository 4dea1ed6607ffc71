// Stand-in for the host's event bus library (org.simple.eventbus), which no registry serves.
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the registered {@link Subscriber} methods whose tag matches and whose parameter takes the
 * posted event, on the poster's thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object[]> subscriptions = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation != null && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    subscriptions.add(new Object[]{subscriber, method, annotation.tag()});
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i)[0] == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    /**
     * Subscribers run on the poster's thread here, unlike AndroidEventBus, which by default
     * delivers to subscribers on the main thread.
     */
    public void post(Object event, String tag) {
        List<Object[]> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscriptions);
        }
        for (Object[] subscription : targets) {
            Method method = (Method) subscription[1];
            if (tag.equals(subscription[2]) && accepts(method.getParameterTypes()[0], event)) {
                try {
                    method.invoke(subscription[0], event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (event == null) {
            return !type.isPrimitive();
        }
        if (type == int.class) {
            return event instanceof Integer;
        }
        return type.isInstance(event);
    }
}
