/*
 * Handles the vote command for players, where the first word chooses one of three actions: a help
 * text, showing the configured forum thread with the player's personal code, or checking whether
 * that code has been posted in the thread. Per-player state lives in the FileManager's YAML under
 * the player's name. It holds a boolean vote flag and a random UUID code; the hakkında branch
 * creates them, and kontrol consumes them by setting vote to true and replacing the code with a
 * dash. Network reads run in asynchronous Bukkit tasks, and each result is passed to a synchronous
 * task before chat output, sounds or data changes. Player messages come from config keys, with
 * ampersand color codes translated and %player% replaced by the name.
 */
package galtabex.bybluera.vote;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.rayzr522.jsonmessage.JSONMessage;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Executor for the vote command, built by Main with the FileManager instance that Main also sets
 * up, so both see the same in-memory player data.
 */
public class Cmd implements CommandExecutor {
	
	public Main plugin;
	public Jsoup jsoup;
	public FileManager file;

	
	public Cmd(Main main, Jsoup js, FileManager fm) {
		plugin = main;
		jsoup = js;
		file = fm;
	}
	
	/**
	 * Only Player senders get past the first check. Subcommands are matched case-insensitively,
	 * and a sender passes a permission check when it holds the node or is an operator; otherwise
	 * it gets noPerm. Every path returns false, and Bukkit answers a false return with the
	 * command's plugin.yml usage text, if one is set.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] arg) {
		
		if(sender instanceof Player) {
			
			Player player = (Player) sender;
			
			if (arg.length >= 1) {
			
				if(arg[0].equalsIgnoreCase("yardım")) {
					if(!player.hasPermission("gamertrvote.yardim") && !player.isOp()) {
						// With noPerm set to &cNo access, %player% and player Steve, the message
						// sent is §cNo access, Steve.
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noPerm").replace("%player%", player.getName())));
						return false;
					}
					help(player);
				}
				else if(arg[0].equalsIgnoreCase("hakkında")) {
					if(!player.hasPermission("gamertrvote.hakkinda") && !player.isOp()) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noPerm").replace("%player%", player.getName())));
						return false;
					}
					
					// First visit, when the vote key is absent. The flag is stored as false and
					// saved, so a later hakkında takes one of the else-if branches below.
					if(!file.getGamer().contains(player.getName() + ".vote")) {
						file.getGamer().set(player.getName() + ".vote", false);
						file.saveGamer();
						
						
						if(!file.getGamer().contains(player.getName() + ".code")) {
							// A random UUID string of 36 characters with hyphens becomes the code
							// the player must post in the thread. It is stored before about runs
							// because about reads it back from getGamer().
							final String uuid = UUID.randomUUID().toString();
							
							file.getGamer().set(player.getName() + ".code", uuid);
							file.saveGamer();
							
							about(player);
						}
						else {
							about(player);
						}
					}
					else if(file.getGamer().getBoolean(player.getName() + ".vote") == false){
						about(player);
					}
					else if(file.getGamer().getBoolean(player.getName() + ".vote") == true){
						aboutVoted(player);
					}
				
				}
				else if(arg[0].equalsIgnoreCase("kontrol")) {
					if(!player.hasPermission("gamertrvote.kontrol") && !player.isOp()) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noPerm").replace("%player%", player.getName())));
						return false;
					}
					
					// A missing vote key also reads as false, so a player who never ran hakkında
					// still starts a check; with no code stored, the synchronous task reports
					// codeNotFound.
					if(file.getGamer().getBoolean(player.getName() + ".vote") == false) {
					
					// The forum is read off the main thread; the result is handled back on it.
					new BukkitRunnable() { public void run() {
					try {
						
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("loading").replace("%player%", player.getName())));
						
						// Any IOException from connect or get, including jsoup's exception for an
						// error HTTP status, jumps to the catch and the player sees connectError.
						Document doc = Jsoup.connect(plugin.getConfig().getString("serverThreadURL")).get();
						Elements body = doc.select("body");
						for(Element bd : body) {
							
							// All text under the page content element is flattened into one string
							// and searched for the code by plain substring match; only the page
							// this URL returns is read.
							String text = bd.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-main div.p-body-content div.p-body-pageContent").text();
							new BukkitRunnable() { public void run() {
							
							// Players who never ran "hakkında" have no code yet
							String code = file.getGamer().getString(player.getName() + ".code");
							// Both outcomes return, so only the first matched body element is ever
							// checked. A kontrol that ended meanwhile has set vote, so no code is redeemed twice.
							if(code != null && text.contains(code) && !file.getGamer().getBoolean(player.getName() + ".vote")) {
								player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 20, 100);
								file.getGamer().set(player.getName() + ".vote", true);
								// Once the UUID is replaced by a dash it can no longer match, and
								// the vote flag is what later calls check.
								file.getGamer().set(player.getName() + ".code", "-");
								file.saveGamer();
								
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("codeFound").replace("%player%", player.getName())));
								
								// Each entry runs as the console, so the player needs no
								// permission for it. Color codes are translated before %player% is
								// replaced: for the entry give %player% diamond 1 and player
								// Steve, the console runs give Steve diamond 1.
								List<String> cmds = plugin.getConfig().getStringList("commandList");
								
								for(String command : cmds) {
									plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), ChatColor.translateAlternateColorCodes('&', command).replace("%player%", player.getName()));
								}
								return;
							}
							else {
								// Reached when no code is stored, when the page text lacks the
								// code, or when vote became true in the meantime.
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("codeNotFound").replace("%player%", player.getName())));
								return;
							}
							}}.runTask(plugin);
							// Ends the loop and the asynchronous task as soon as the first body
							// element has been handed to the main thread.
							return;
						}
						
					} catch (IOException e) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("connectError").replace("%player%", player.getName())));
					}
					}}.runTaskAsynchronously(plugin);
					// The handler returns at once; the outcome of the check reaches the player
					// later, from the scheduled tasks.
					return false;
					
					}
					else if(file.getGamer().getBoolean(player.getName() + ".vote") == true){
						// A redeemed player gets alreadyVoted, and no network request is made.
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("alreadyVoted").replace("%player%", player.getName())));
					}
					
					if(!file.getGamer().contains(player.getName() + ".vote")) {
						file.getGamer().set(player.getName() + ".vote", false);
						file.saveGamer();
						
						
						if(!file.getGamer().contains(player.getName() + ".code")) {
							final String uuid = UUID.randomUUID().toString();
							
							file.getGamer().set(player.getName() + ".code", uuid);
							file.saveGamer();
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("codeNotFound").replace("%player%", player.getName())));
						}
					}
				}
				else {
					// Any other first word falls back to help under the yardım permission.
					if(!player.hasPermission("gamertrvote.yardim") && !player.isOp()) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noPerm").replace("%player%", player.getName())));
						return false;
					}
					help(player);
				}
				
			} else {
				// A command with no arguments also shows help, under the same permission.
				if(!player.hasPermission("gamertrvote.yardim") && !player.isOp()) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noPerm").replace("%player%", player.getName())));
					return false;
				}
				help(player);
				
			}
		} 
		else {
			// Console and command-block senders get justForPlayer, and this message gets no
			// %player% substitution.
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("justForPlayer")));
		}
		
		return false;
	}
	
	/**
	 * Fixed help text with section-sign color codes, sent line by line; it reads nothing from
	 * config.
	 */
	public void help(Player player) {
		player.sendMessage("§3§l§m---------------------------------------------");
		player.sendMessage("§bGAMER.COM.TR - 2018");
		player.sendMessage("§8: §b/vote yardım §7- Yardımı görüntüleyin.");
		player.sendMessage("§8: §b/vote hakkında §7- Sunucu konusunu ve kodunuzu görüntüleyin.");
		player.sendMessage("§8: §b/vote kontrol §7- Yazdığınız kodu kontrol edin.");
		player.sendMessage("§3§l§m---------------------------------------------");
	}
	
	/**
	 * Sends loading on the calling thread, then fetches the thread asynchronously. For each
	 * matched body element, a synchronous task prints a block with the clickable title, the start
	 * date and the player's stored code. It expects the code to already be in getGamer(), which
	 * the hakkında branch ensures.
	 */
	public void about(Player player) {
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("loading").replace("%player%", player.getName())));
		new BukkitRunnable() { public void run() {
		try {
			Document doc = Jsoup.connect(plugin.getConfig().getString("serverThreadURL")).get();
			Elements body = doc.select("body");
			for(Element bd : body) {
			new BukkitRunnable() { public void run() {
			// If the page layout differs, nothing is matched and the block prints without a title
			// or date.
			String title = bd.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-header div.p-title h1.p-title-value").text();
			String date = bd.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-header div.p-description ul.listInline.listInline--bullet li a.u-concealed time.u-dt").text();
			
			final String code = file.getGamer().getString(player.getName() + ".code");
			
			// The selection is passed to setContents as both the contents and the clipboard owner.
			StringSelection select = new StringSelection(file.getGamer().getString(player.getName() + ".code"));
			// A server without a display has no clipboard; the player still gets the code.
			try {
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			clip.setContents(select, select);
			} catch (HeadlessException he) {}
			
			player.sendMessage("§3§l§m---------------------------------------------");
			// JSONMessage builds a chat component: the title in aqua opens serverThreadURL when
			// clicked and shows a hover tooltip.
			JSONMessage.create(title).color(ChatColor.AQUA).openURL(plugin.getConfig().getString("serverThreadURL")).tooltip(JSONMessage.create("Konuya gitmek için tıklayınız.").color(ChatColor.AQUA)).send(player);
			player.sendMessage("§8Başlangıç Tarihi: " + date);
			player.sendMessage("§f");
			player.sendMessage("§7Kodunuz: " + code);
			player.sendMessage("§7Yukarıdaki kodu, bu konuya yorum atarak ödüller kazanabilirsiniz!\nKonuya gitmek için sohbetten üzerine tıklayınız. Aynı zamanda kodunuz otomatik olarak kopyalanmıştır.");
			player.sendMessage("§3§l§m---------------------------------------------");
			
			}}.runTask(plugin);
		}} catch (IOException io) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("connectError").replace("%player%", player.getName())));
		}
		}}.runTaskAsynchronously(plugin);
		
	}
	
	/**
	 * Same thread header as about, but it shows the alreadyVoted message in place of the code.
	 */
	public void aboutVoted(Player player) {
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("loading").replace("%player%", player.getName())));
		new BukkitRunnable() { public void run() {
		try {
			Document doc = Jsoup.connect(plugin.getConfig().getString("serverThreadURL")).get();
			Elements body = doc.select("body");
			for(Element bd : body) {
			// Unlike about, this reads no player data, so the stored code being a dash does not
			// matter here.
			new BukkitRunnable() { public void run() {
			String title = bd.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-header div.p-title h1.p-title-value").text();
			String date = bd.select("div#top.p-pageWrapper div.p-body div.p-body-inner div.p-body-header div.p-description ul.listInline.listInline--bullet li a.u-concealed time.u-dt").text();
			
			player.sendMessage("§3§l§m---------------------------------------------");
			JSONMessage.create(title).color(ChatColor.AQUA).openURL(plugin.getConfig().getString("serverThreadURL")).tooltip(JSONMessage.create("Konuya gitmek için tıklayınız.").color(ChatColor.AQUA)).send(player);
			player.sendMessage("§8Başlangıç Tarihi: " + date);
			player.sendMessage("§f");
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("alreadyVoted").replace("%player%", player.getName())));
			player.sendMessage("§3§l§m---------------------------------------------");
			}}.runTask(plugin);
		}} catch (IOException io) {
			// A failed fetch gives connectError, as in about and the kontrol check.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("connectError").replace("%player%", player.getName())));
		}
		}}.runTaskAsynchronously(plugin);
		
	}
}
