/* Stand-in for Bukkit's YAML configuration (org.bukkit.configuration.file.YamlConfiguration), on SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    protected String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> all = getValues();
        return all.isEmpty() ? "" : new Yaml(options).dump(all);
    }

    /** Loads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) {
                    // Nested maps stay single values under their top-level key, so dotted paths do
                    // not reach into them, unlike Bukkit's configuration sections.
                    config.values.putAll(loaded);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return config;
    }
}
