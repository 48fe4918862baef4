package org.bukkit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server's plug-in manager. */
public class PluginManager {

	public void enablePlugin(JavaPlugin plugin) {
		// Printed even for an enabled plug-in, which Bukkit skips; setEnabled still ignores it.
		Bukkit.getConsoleSender().sendMessage("Enabling " + plugin.getFullName());
		try {
			plugin.setEnabled(true);
		} catch (Throwable t) {
			Bukkit.getConsoleSender().sendMessage("Error occurred while enabling " + plugin.getFullName() + ": " + t);
			t.printStackTrace(System.out);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			Bukkit.getConsoleSender().sendMessage("Disabling " + plugin.getFullName());
			plugin.setEnabled(false);
			Bukkit.getServer().getScheduler().cancelTasks(plugin);
		}
	}
}
