/*
 * Wraps one YAML file in the plug-in's data folder: the constructor loads it, reload replaces the
 * held configuration with a fresh read, and save writes the current one back.
 */
package me.ptc.main;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {
	
	private final File file;
	private FileConfiguration config;
	
	public Config(main plugin, String name) {
		file = new File(plugin.getDataFolder(), name);
		reload();
	}
	
	public void reload() {
		config = YamlConfiguration.loadConfiguration(file);
	}
	
	public FileConfiguration get() {
		return config;
	}
	
	public void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
