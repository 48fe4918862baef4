package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Stand-in for a player: sounds and chat components are printed and kept like messages. */
public class Player extends CommandSender {

	public boolean op;

	public Player(String name) {
		super(name);
	}

	public boolean isOp() {
		return op;
	}

	/** No permissions plug-in here: an undeclared node defaults to operators, as in Bukkit. */
	public boolean hasPermission(String node) {
		return op;
	}

	public Location getLocation() {
		return new Location();
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		sendMessage("playSound " + sound);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {

		public void sendMessage(BaseComponent... components) {
			Player.this.sendMessage(ComponentSerializer.toString(components));
		}
	}
}
