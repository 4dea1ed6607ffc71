// Stand-in for the host's remote config: the system property "namespace.key", read as the type of
// the default, else the default.
package com.didi.carmate.common.utils.config;

public final class BtsConfigCenter {
    private static final BtsConfigCenter INSTANCE = new BtsConfigCenter();

    public static BtsConfigCenter getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String namespace, String key, T defaultValue) {
        String value = System.getProperty(namespace + "." + key);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(value);
        }
        if (defaultValue instanceof Integer) {
            try {
                return (T) Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return (T) value;
    }
}
