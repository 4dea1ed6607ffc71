// Stand-in for the host's event bus library (org.simple.eventbus), which no registry serves.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method that receives the events posted under its tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Unlike the library's Subscriber, this stub has no mode element for choosing the delivery
     * thread.
     */
    String tag() default "";
}
