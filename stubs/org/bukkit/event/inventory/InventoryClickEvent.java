// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final Player whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int rawSlot, boolean rightClick, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public Player getWhoClicked() { return whoClicked; }
    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return rawSlot; }
    /**
     * The same value as the raw slot is returned; in Bukkit getSlot converts the raw slot into the
     * slot of the clicked inventory, so the two differ for the bottom inventory.
     */
    public int getSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    public boolean isShiftClick() { return shiftClick; }
    public ItemStack getCurrentItem() { return inventory.getItem(rawSlot); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
