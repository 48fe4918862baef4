/*
 * Keeps one YAML configuration of player data in memory and writes it to disk on request.
 * setupFolder must run before setupGamer, because createNewFile needs the .database folder to
 * exist, and getGamer returns null until setupGamer has run.
 */
package galtabex.bybluera.vote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages the per-player data file .database/galtabex.yml inside the plugin's data folder.
 */
public class FileManager {

	/**
	 * Looked up through Bukkit's plugin registry, so this relies on Main being the loaded plugin.
	 */
	private Main plugin = Main.getPlugin(Main.class);

	public FileConfiguration gamer;

	public File gamerf;

	public File database;

	public void setupFolder() {
		if (!plugin.getDataFolder().exists())
			plugin.getDataFolder().mkdirs();
		database = new File(plugin.getDataFolder(), ".database");
		if (!database.exists())
			try {
				database.mkdir();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
	}

	public void setupGamer() {
		if (!plugin.getDataFolder().exists())
			plugin.getDataFolder().mkdirs();
		this.gamerf = new File(plugin.getDataFolder() + "/.database/", "galtabex.yml");
		if (!this.gamerf.exists())
			try {
				this.gamerf.createNewFile();
			} catch (IOException io) {
				io.printStackTrace();
			} 
		// Loaded once here; later changes stay in memory until saveGamer writes them.
		this.gamer = YamlConfiguration.loadConfiguration(this.gamerf);
	}

	public FileConfiguration getGamer() {
		return this.gamer;
	}

	public void saveGamer() {
		try {
			// Rewrites the whole file as UTF-8 on each call. An IOException is only printed, so
			// callers cannot tell that a save failed.
			Writer fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.gamerf), Charset.forName("UTF-8")));
			fw.write(this.gamer.saveToString());
			fw.close();
		} catch (IOException io) {
			io.printStackTrace();
		} 
	}

	public void reloadGamer() {
		// Reads the file again, discarding any unsaved in-memory changes.
		this.gamer = YamlConfiguration.loadConfiguration(gamerf);
	}
}
