package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's task base class. */
public abstract class BukkitRunnable implements Runnable {

	/**
	 * No check against scheduling twice, which Bukkit rejects with IllegalStateException.
	 */
	public void runTask(JavaPlugin plugin) {
		Bukkit.getServer().getScheduler().runTask(plugin, this);
	}

	public void runTaskAsynchronously(JavaPlugin plugin) {
		Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, this);
	}
}
