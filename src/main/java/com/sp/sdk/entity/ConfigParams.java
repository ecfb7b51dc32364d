/*
 * Stores configuration as a HashMap of string names to string values, with typed getters that
 * parse the stored text on every call. Every getter returns null for an absent name, and also for
 * a name stored with a null value, since getString cannot tell those apart. Parse failures from
 * the numeric getters propagate as NumberFormatException.
 */
package com.sp.sdk.entity;

import java.util.HashMap;
import java.util.Map;

public class ConfigParams {
    private Map<String, String> configs;

    public ConfigParams() {
        configs = new HashMap<>();
    }

    /**
     * Copies each entry through put, so later changes to map are not seen; a null map gives an
     * empty instance.
     */
    public ConfigParams(Map<String,String> map) {
        this();
        if (null == map) {
            return;
        }

        for (String key : map.keySet()) {
            this.put(key, map.get(key));
        }
    }

    public boolean contains(String name) {
        return configs.containsKey(name);
    }

    public Boolean getBoolean(String name) {
        String data = getString(name);
        // Boolean.parseBoolean never throws: only "true" in any letter case gives true, and any
        // other text gives false.
        return (null == data) ? null : Boolean.valueOf(Boolean.parseBoolean(data));
    }

    public Byte getByte(String name) {
        String data = getString(name);
        return (null == data) ? null : Byte.valueOf(Byte.parseByte(data));
    }

    public Double getDouble(String name) {
        String data = getString(name);
        return (null == data) ? null : Double.valueOf(Double.parseDouble(data));
    }

    public Float getFloat(String name) {
        String data = getString(name);
        return (null == data) ? null : Float.valueOf(Float.parseFloat(data));
    }

    public Integer getInt(String name) {
        String data = getString(name);
        // Example: a stored "42" returns 42, a stored "4.2" throws NumberFormatException, and an
        // absent name returns null.
        return (null == data) ? null : Integer.valueOf(Integer.parseInt(data));
    }

    public Long getLong(String name) {
        String data = getString(name);
        return (null == data) ? null : Long.valueOf(Long.parseLong(data));
    }

    public Short getShort(String name) {
        String data = getString(name);
        return (null == data) ? null : Short.valueOf(Short.parseShort(data));
    }

    public String getString(String name) {
        return (configs.containsKey(name)) ? configs.get(name) : null;
    }

    public void put(String name, String value) {
        configs.put(name, value);
    }

    /**
     * Writes one name=value line per entry in HashMap iteration order, which need not match
     * insertion order.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (String key : configs.keySet())
            buf.append(key)
                    .append("=")
                    .append(configs.get(key))
                    .append("\n");

        return buf.toString();
    }
}
