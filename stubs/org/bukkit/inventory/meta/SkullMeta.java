// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owningPlayer;

    public OfflinePlayer getOwningPlayer() { return owningPlayer; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        return true;
    }
}
