package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for a plug-in's plugin.yml. */
public class PluginDescriptionFile {

	public final FileConfiguration yml;

	public PluginDescriptionFile(FileConfiguration yml) {
		this.yml = yml;
	}

	public String getVersion() {
		return yml.getString("version");
	}
}
