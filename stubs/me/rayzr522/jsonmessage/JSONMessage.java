package me.rayzr522.jsonmessage;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Replacement for the JSONMessage library, which no registry serves: it builds a bungeecord-chat
 * component and sends it through player.spigot(), which a Spigot server has too.
 */
public class JSONMessage {

	private final TextComponent component;

	private JSONMessage(String text) {
		component = new TextComponent(text);
	}

	public static JSONMessage create(String text) {
		return new JSONMessage(text);
	}

	public JSONMessage color(ChatColor color) {
		component.setColor(net.md_5.bungee.api.ChatColor.valueOf(color.name()));
		return this;
	}

	public JSONMessage openURL(String url) {
		component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
		return this;
	}

	public JSONMessage tooltip(JSONMessage text) {
		component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(new BaseComponent[] { text.component })));
		return this;
	}

	public void send(Player... players) {
		for (Player player : players)
			player.spigot().sendMessage(component);
	}
}
