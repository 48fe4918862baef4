/*
 * Plugin entry point that connects the vote command to a shared FileManager and guards startup
 * with three web checks. The plugin's version is looked up on a fixed forum profile page,
 * serverThreadURL must contain the expected thread prefix, and the thread's breadcrumb must name
 * the voting category. Each failure prints a numbered console error and disables the plugin. An
 * asynchronous timer later repeats only the version check.
 */
package galtabex.bybluera.vote;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Main extends JavaPlugin {
	
	public Jsoup js;
	public FileManager fm;
	
	/**
	 * Startup order: version check, command registration, config defaults, data files, thread URL
	 * check, thread category check, then the recurring version check. An IOException in either web
	 * check is ignored, so when the forum cannot be reached the plugin stays enabled.
	 */
	public void onEnable() {
		
		try {
			
			// Runs on the main thread during enable, so startup waits for this page. The check
			// passes when the selected block's text contains the plugin.yml version anywhere; with
			// version 1.4, any occurrence of 1.4 in that text is enough.
			Document doc = Jsoup.connect("https://forum.gamer.com.tr/uye/gamer-tuerkiye.10476869/").get();
			Elements body = doc.select("body");
			
			for(Element b : body) {
				
				String ver = b.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-main div.p-body-content div.p-body-pageContent ul.tabPanes.js-memberTabPanes li#profile-posts.is-active div.block.block--messages").text();
				
				if(!ver.contains(getDescription().getVersion())) {
					Bukkit.getConsoleSender().sendMessage("§cHATA NUMARASI - GTuR1");
					Bukkit.getConsoleSender().sendMessage("§c§lGamer Turkiye Sunucu Oylamalari eklentisinin yeni bir versiyonu mevcut.");
					Bukkit.getConsoleSender().sendMessage("§c§lYeni versiyonunu yukleyene kadar eklenti devredisi birakilmistir.");
					Bukkit.getConsoleSender().sendMessage("§c§lYeni versiyonu Gamer Turkiye'nin eklenti ana konusundan edinebilirsiniz.");
					// The return skips the rest of onEnable, so the vote command gets no executor
					// and no data files are prepared.
					Bukkit.getPluginManager().disablePlugin(this);
					return;
				} else {
					Bukkit.getConsoleSender().sendMessage("§a§lGamer Turkiye Sunucu Oylamalari eklentisi guncel.");
				}
				
			}
			
		} catch (IOException io) {}

		
		// This is the instance Cmd reads and writes. It is handed over before setupFolder and
		// setupGamer run, which works because no command can execute until onEnable returns on the
		// main thread.
		final FileManager fm = new FileManager();
		
	this.getCommand("vote").setExecutor(new Cmd(this, js, fm));	
		
	// copyDefaults followed by saveConfig writes any keys missing on disk from the bundled
	// config.yml, then reloadConfig reads the file back.
	this.getConfig().options().copyDefaults(true);
	this.saveConfig();
	this.reloadConfig();
	
	fm.setupFolder();
	fm.setupGamer();
	fm.getGamer().options().copyDefaults(true);
	fm.saveGamer();
	fm.reloadGamer();
	
	// A plain substring test: a URL passes when it contains the expected prefix anywhere.
	if(!this.getConfig().getString("serverThreadURL").contains("https://forum.gamer.com.tr/konu")) {
		Bukkit.getConsoleSender().sendMessage("§cHATA NUMARASI - GTuR2");
		Bukkit.getConsoleSender().sendMessage("§c§lGamer Turkiye Sunucu Oylamalari eklentisinin config dosyasina gecerli bir oylama konusu girilmemis.");
		Bukkit.getPluginManager().disablePlugin(this);
		return;
	}
	

	
	try {
		// A second blocking fetch, this time of the thread itself; its breadcrumb text must
		// contain the voting category name, otherwise the plugin is disabled with code GTuR3.
		Document doc = Jsoup.connect(this.getConfig().getString("serverThreadURL")).get();
		Elements body = doc.select("body");
		for(Element b : body) {
			String bolum = b.select("div#top.p-pageWrapper div.p-body div.p-body-inner ul.p-breadcrumbs").text();
			if(!bolum.contains("Minecraft Server Oylamaları")) {
				Bukkit.getConsoleSender().sendMessage("§cHATA NUMARASI - GTuR3");
				Bukkit.getConsoleSender().sendMessage("§c§lGamer Turkiye Sunucu Oylamalari eklentisine girdiginiz link 'Minecraft Server Oylamalari' kategorisinde degil.");
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			}
		}
	} catch (IOException io) {}
	
	// First run after 100 ticks, then every 72000 ticks. At 20 ticks per second that is 5 seconds,
	// then once an hour. This repeated check only prints messages and never disables the plugin, so
	// it runs off the main thread, which does not wait for the forum.
	Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(this, new BukkitRunnable() {
		
		@Override
		public void run() {
			try {
				
				Document doc = Jsoup.connect("https://forum.gamer.com.tr/uye/gamer-tuerkiye.10476869/").get();
				Elements body = doc.select("body");
				
				for(Element b : body) {
					
					String ver = b.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-main div.p-body-content div.p-body-pageContent ul.tabPanes.js-memberTabPanes li#profile-posts.is-active div.block.block--messages").text();
					
					if(!ver.contains(getDescription().getVersion())) {
						Bukkit.getConsoleSender().sendMessage("§cHATA NUMARASI - GTuR1");
						Bukkit.getConsoleSender().sendMessage("§c§lGamer Turkiye Sunucu Oylamalari eklentisinin yeni bir versiyonu mevcut.");
						Bukkit.getConsoleSender().sendMessage("§c§lYeni versiyonu Gamer Turkiye'nin eklenti ana konusundan edinebilirsiniz.");
					} else {
						Bukkit.getConsoleSender().sendMessage("§a§lGamer Turkiye Sunucu Oylamalari eklentisi guncel.");
					}
					
				}
				
			} catch (IOException io) {}
		}
	}, 100, 72000);	

}
/**
 * Nothing to flush at shutdown, because every data change in Cmd is followed by saveGamer.
 */
public void onDisable() {}
}
