// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.event;

public abstract class Event {
}
