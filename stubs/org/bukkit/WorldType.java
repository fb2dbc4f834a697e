// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

public enum WorldType { NORMAL, FLAT, AMPLIFIED, LARGE_BIOMES }
