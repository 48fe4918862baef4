/*
 * Boots a fresh server per scenario in its own temporary folder, set to read a thread on the local
 * HTTPS forum, and checks console lines, player messages and the per-player YAML database. The
 * forum starts once and its page map is static, so pages carry over between tests. Setup resets
 * the profile, re-posts the thread, makes Steve an operator and zeroes the delay. vote() waits for
 * queued one-shot tasks before the assertions read the replies.
 */
package galtabex.bybluera.vote;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import forum.Forum;

/** Runs the plug-in on the stand-in server against the forum stand-in. */
class VoteTest {

	static final String PROFILE = "/uye/gamer-tuerkiye.10476869/";
	static final String THREAD = "/konu/sunucu.1/";
	static final String URL = "https://forum.gamer.com.tr" + THREAD;

	@TempDir
	Path dir;
	Server server;
	Player steve = new Player("Steve");

	@BeforeAll
	static void forum() throws Exception {
		Forum.start();
	}

	@BeforeEach
	void pages() {
		profile("Vote 1.0 yayında");
		// Recreates the thread if an earlier test removed it; a null message adds no post, so
		// posts from earlier tests stay.
		Forum.post(THREAD, "Örnek Sunucu", "Minecraft Server Oylamaları", null);
		steve.op = true;
		// hourlyCheck and kontrol raise this to 1000 ms, which would slow every later request.
		Forum.delay = 0;
	}

	@AfterEach
	void stop() {
		server.getPluginManager().disablePlugin(server.plugin);
	}

	static void profile(String post) {
		// Removed first because post only appends, so the profile holds just this post; null
		// leaves no page, which the forum answers with 404.
		Forum.pages.remove(PROFILE);
		if (post != null)
			Forum.post(PROFILE, "Gamer Türkiye", null, post);
	}

	/** Starts a new server in a new folder; thread null leaves the default config. */
	Server start(String thread) throws Exception {
		if (server != null)
			stop();
		// A new subfolder per start, so the data folder and database of an earlier start in the
		// same test do not carry over.
		File folder = Files.createTempDirectory(dir, "server").toFile();
		if (thread != null) {
			new File(folder, "plugins/Vote").mkdirs();
			Files.write(new File(folder, "plugins/Vote/config.yml").toPath(), ("serverThreadURL: 'https://forum.gamer.com.tr" + thread + "'\n").getBytes());
		}
		server = new Server(folder);
		// A throw from onEnable shows as this line; the cases below, where the plug-in disables
		// itself with a message, still pass.
		assertFalse(has(server.getConsoleSender(), "Error occurred while enabling"));
		return server;
	}

	static boolean has(CommandSender sender, String text) {
		return sender.messages.stream().anyMatch(message -> message.contains(text));
	}

	FileConfiguration gamer() {
		return YamlConfiguration.loadConfiguration(new File(server.plugin.getDataFolder(), ".database/galtabex.yml"));
	}

	void vote(CommandSender sender, String command) throws InterruptedException {
		sender.messages.clear();
		server.dispatchCommand(sender, command);
		// pending counts one-shot tasks not yet finished, not repeating timers; a task that queues
		// another from inside itself raises the count before its own decrement, so the wait does
		// not end between them.
		while (server.getScheduler().pending.get() > 0)
			Thread.sleep(10);
	}

	@Test
	void start() throws Exception {
		start(THREAD);
		assertTrue(has(server.getConsoleSender(), "eklentisi guncel"));
		assertTrue(server.plugin.isEnabled());
		assertEquals(URL, YamlConfiguration.loadConfiguration(new File(server.plugin.getDataFolder(), "config.yml")).getString("serverThreadURL"));
		assertTrue(new File(server.plugin.getDataFolder(), ".database/galtabex.yml").isFile());

		// A profile post naming 1.1 must give GTuR1 at startup and leave the plug-in disabled.
		profile("Vote 1.1 yayında");
		assertTrue(has(start(THREAD).getConsoleSender(), "GTuR1"));
		assertFalse(server.plugin.isEnabled());

		profile("Vote 1.0 yayında");
		assertTrue(has(start(null).getConsoleSender(), "GTuR2"));
		assertFalse(server.plugin.isEnabled());

		Forum.post("/konu/genel.2/", "Genel", "Sohbet", null);
		assertTrue(has(start("/konu/genel.2/").getConsoleSender(), "GTuR3"));
		assertFalse(server.plugin.isEnabled());

		// With no profile page the forum answers 404, and the plug-in must still enable.
		profile(null);
		start(THREAD);
		assertTrue(server.plugin.isEnabled());
	}

	@Test
	void hourlyCheck() throws Exception {
		start(THREAD);
		profile("Vote 1.1 yayında");
		// Each forum request now takes 1000 ms; every round fails unless a main-thread task runs
		// within 500 ms, so the slow check must not block that thread, and 100 rounds of at most
		// 600 ms cap the wait near a minute.
		Forum.delay = 1000;
		for (int i = 0; i < 100 && !has(server.getConsoleSender(), "GTuR1"); i++) {
			CountDownLatch free = new CountDownLatch(1);
			server.getScheduler().runTask(server.plugin, free::countDown);
			assertTrue(free.await(500, TimeUnit.MILLISECONDS));
			Thread.sleep(100);
		}
		assertTrue(has(server.getConsoleSender(), "GTuR1"));
		// Unlike at startup, a newer version found by the repeating check must leave the plug-in
		// enabled.
		assertTrue(server.plugin.isEnabled());
	}

	@Test
	void help() throws Exception {
		start(THREAD);
		for (String command : new String[] { "vote", "vote yardım", "vote xyz" }) {
			vote(steve, command);
			assertTrue(has(steve, "/vote kontrol"), command);
		}
		// Player.hasPermission returns op, so this removes every permission.
		steve.op = false;
		vote(steve, "vote");
		assertEquals("§cBunu yapmak için yetkiniz yok, Steve.", steve.messages.get(0));
		vote(server.getConsoleSender(), "vote");
		assertTrue(has(server.getConsoleSender(), "§cBu komut yalnızca oyuncular içindir."));
	}

	@Test
	void hakkinda() throws Exception {
		start(THREAD);
		vote(steve, "vote hakkında");
		// The key must exist after hakkında even though its value is false, which contains and
		// getBoolean tell apart.
		String code = gamer().getString("Steve.code");
		assertFalse(gamer().getBoolean("Steve.vote"));
		assertTrue(gamer().contains("Steve.vote"));
		assertTrue(steve.messages.stream().anyMatch(m -> m.contains("\"text\":\"Örnek Sunucu\"") && m.contains("\"open_url\",\"value\":\"" + URL)));
		assertTrue(has(steve, "§8Başlangıç Tarihi: " + Forum.pages.get(THREAD).date));
		assertTrue(has(steve, "§7Kodunuz: " + code));
		if (!GraphicsEnvironment.isHeadless())
			assertEquals(code, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		vote(steve, "vote hakkında");
		assertTrue(has(steve, "§7Kodunuz: " + code));
	}

	@Test
	void kontrol() throws Exception {
		start(THREAD);
		vote(steve, "vote hakkında");
		String code = gamer().getString("Steve.code");
		// With the delay, dispatchCommand must return before any reply, so the forum read runs off
		// the command's thread; vote below then waits for both tasks.
		Forum.delay = 1000;
		server.dispatchCommand(steve, "vote kontrol");
		assertFalse(has(steve, "bulunamadı"), "the command waited for the forum");
		Forum.delay = 0;
		vote(steve, "vote kontrol");
		assertTrue(has(steve, "§cKodunuz konuda bulunamadı, Steve."));
		assertFalse(gamer().getBoolean("Steve.vote"));

		// Posting the code must give the sound, the message, a console give command, Steve.vote
		// true and the code replaced by -.
		Forum.post(THREAD, null, null, "Kodum: " + code);
		vote(steve, "vote kontrol");
		assertTrue(has(steve, "playSound ENTITY_PLAYER_LEVELUP"));
		assertTrue(has(steve, "§aKodunuz bulundu, ödülleriniz verildi Steve!"));
		assertTrue(has(server.getConsoleSender(), "Server runs: give Steve diamond 1"));
		assertTrue(gamer().getBoolean("Steve.vote"));
		assertEquals("-", gamer().getString("Steve.code"));

		vote(steve, "vote kontrol");
		assertEquals("§eZaten oy verdiniz, Steve.", steve.messages.get(0));
		vote(steve, "vote hakkında");
		assertTrue(has(steve, "§eZaten oy verdiniz, Steve."));
		assertFalse(has(steve, "Kodunuz"));

		Player alex = new Player("Alex");
		alex.op = true;
		// Without the thread page the forum answers 404, which must give the connection error.
		Forum.pages.remove(THREAD);
		vote(alex, "vote kontrol");
		assertTrue(has(alex, "§cForuma bağlanılamadı"));
	}
}
