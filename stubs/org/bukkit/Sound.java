package org.bukkit;

/** Stand-in for Bukkit's sounds: only the one the plug-in plays. */
public enum Sound {
	ENTITY_PLAYER_LEVELUP
}
