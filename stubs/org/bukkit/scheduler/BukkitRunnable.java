package org.bukkit.scheduler;

/** Stand-in for Bukkit's task base class. */
public abstract class BukkitRunnable implements Runnable {
}
