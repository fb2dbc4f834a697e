// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// Values by dotted path over nested maps, falling back to the defaults' value at the same path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isList(String path) { return get(path) instanceof List; }

    /**
     * The deep flag is ignored, so only top-level keys are returned, those of the defaults first,
     * whereas Bukkit with deep true also lists nested paths such as a.b.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (defaults != null) keys.addAll(defaults.getKeys(deep));
        keys.addAll(map.keySet());
        return keys;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        if (!(value instanceof Map)) return null;
        Object fallback = defaults == null ? null : defaults.get(path);
        return new ConfigurationSection((Map<String, Object>) value,
                fallback instanceof Map ? new ConfigurationSection((Map<String, Object>) fallback, null) : null);
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) list.add(String.valueOf(value));
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // A string that is not a number throws NumberFormatException here, whereas Bukkit's
            // getIntegerList skips it.
            for (Object value : values) list.add(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
        }
        return list;
    }
}
