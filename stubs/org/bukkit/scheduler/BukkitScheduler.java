package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server's scheduler: tasks run in real time, 50 ms a tick, on one thread; asynchronous ones on a pool. */
public class BukkitScheduler {

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService async = Executors.newCachedThreadPool();
	private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();
	/** Tasks run once and not ended yet. */
	public final AtomicInteger pending = new AtomicInteger();

	/**
	 * Runs even for a disabled plug-in; Bukkit throws then.
	 */
	public void runTask(JavaPlugin plugin, Runnable task) {
		once(executor, task);
	}

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		once(async, task);
	}

	private void once(Executor on, Runnable task) {
		pending.incrementAndGet();
		on.execute(() -> {
			try {
				task.run();
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		if (!plugin.isEnabled())
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		tasks.add(executor.scheduleAtFixedRate(() -> async.execute(task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
	}

	/** The stand-in server holds one plug-in: its tasks are all the tasks. */
	public void cancelTasks(JavaPlugin plugin) {
		// Cancels only timers; Bukkit also cancels queued one-off tasks.
		tasks.forEach(task -> task.cancel(false));
	}
}
