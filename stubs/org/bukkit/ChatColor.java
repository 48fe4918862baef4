package org.bukkit;

/** Stand-in for Bukkit's chat colours; the translation hands on to bungeecord-chat. */
public enum ChatColor {
	/**
	 * Colours only; Bukkit also has BOLD, ITALIC, RESET and other formats.
	 */
	BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
	}
}
