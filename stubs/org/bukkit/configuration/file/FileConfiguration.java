// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<String, Object> map) {
        super(map, null);
    }

    public abstract void save(File file) throws IOException;

    public Options options() {
        return new Options();
    }

    public class Options {
        /** Copies every value the file lacks from the defaults, so saving writes them. */
        public Options copyDefaults(boolean copy) {
            if (copy && defaults != null) merge(map, ((FileConfiguration) defaults).map);
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            Object own = into.get(key);
            if (own == null) into.put(key, value);
            else if (own instanceof Map && value instanceof Map) merge((Map<String, Object>) own, (Map<String, Object>) value);
        });
    }
}
