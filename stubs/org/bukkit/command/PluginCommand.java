package org.bukkit.command;

/** Stand-in for a command that plugin.yml declares. */
public class PluginCommand extends Command {

	public CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
