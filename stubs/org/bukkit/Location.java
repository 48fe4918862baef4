package org.bukkit;

/** Stand-in for a place in a world: the stand-in server has no world. */
public class Location {
}
