package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Minecraft server: it loads the one plug-in named by plugin.yml on the classpath
 * in the given folder, enables it, and runs commands for the console and for players.
 */
public class Server {

	public final File folder;
	public final PluginDescriptionFile description;
	public final JavaPlugin plugin;
	private final CommandSender console = new CommandSender("CONSOLE");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();

	public Server(File folder) throws Exception {
		this.folder = folder;
		Bukkit.server = this;
		description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8)));
		plugin = (JavaPlugin) Class.forName(description.yml.getString("main")).getDeclaredConstructor().newInstance();
		pluginManager.enablePlugin(plugin);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** A plug-in's command goes to its executor; any other line is only printed as run. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			console.sendMessage("Server runs: " + line);
			return true;
		}
		if (!plugin.isEnabled()) {
			sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + plugin.getFullName() + " - plugin is disabled.");
			return false;
		}
		// With no executor set this throws; Bukkit's command falls back to the plug-in's own
		// onCommand.
		return command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Console lines: "NAME: COMMAND" runs as the player NAME, "op NAME" makes NAME an operator. */
	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server(new File("."));
		Map<String, Player> players = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.split(": ", 2);
			if (line.startsWith("op ")) {
				players.computeIfAbsent(line.substring(3), Player::new).op = true;
			} else if (parts.length == 2 && !parts[0].contains(" ")) {
				server.dispatchCommand(players.computeIfAbsent(parts[0], Player::new), parts[1]);
			} else {
				server.dispatchCommand(server.console, line);
			}
		}
		server.pluginManager.disablePlugin(server.plugin);
		System.exit(0);
	}
}
