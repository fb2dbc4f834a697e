// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.inventory;

public interface InventoryHolder {
}
