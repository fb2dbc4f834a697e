// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(new LinkedHashMap<>());
        // An I/O error while reading is thrown here as IllegalStateException, and bad YAML
        // propagates from SnakeYAML; Bukkit's loadConfiguration logs such failures and returns the
        // configuration instead.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object loaded = new Yaml().load(reader);
        return new YamlConfiguration(loaded instanceof Map ? keysAsText((Map<?, ?>) loaded) : new LinkedHashMap<>());
    }

    /** YAML reads a key such as 1 as a number; paths are text. */
    private static Map<String, Object> keysAsText(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map ? keysAsText((Map<?, ?>) value) : value));
        return result;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }
}
