// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.module.ui

import com.valtaren.template.shadow.easylib.module.utils.submit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/** A chest page: its items by slot, and click handlers for every slot or for some. */
class Basic(val player: Player, val title: String) {
    private var rows = 6
    val slotItems: MutableMap<Int, ItemStack> = ConcurrentHashMap()
    private val handlers = CopyOnWriteArrayList<Pair<List<Int>?, (InventoryClickEvent) -> Unit>>()
    private var inventory: Inventory? = null

    fun rows(rows: Int) {
        this.rows = rows
    }

    fun set(slot: Int, item: ItemStack) {
        slotItems[slot] = item
    }

    fun set(slots: List<Int>, item: ItemStack) = slots.forEach { set(it, item) }

    fun onClick(handler: (InventoryClickEvent) -> Unit) {
        handlers += null to handler
    }

    fun onClick(slots: List<Int>, handler: (InventoryClickEvent) -> Unit) {
        handlers += slots to handler
    }

    /** Builds the inventory and opens it on the main thread. */
    fun openAsync() {
        submit {
            val inventory = Bukkit.createInventory(null, rows * 9, title)
            slotItems.forEach { (slot, item) -> inventory.setItem(slot, item) }
            this@Basic.inventory = inventory
            open[player.uniqueId] = this@Basic
            player.openInventory(inventory)
        }
    }

    companion object : Listener {
        private val open = ConcurrentHashMap<UUID, Basic>()

        @EventHandler
        fun onClick(event: InventoryClickEvent) {
            val basic = open[event.whoClicked.uniqueId] ?: return
            if (basic.inventory !== event.inventory) return
            for ((slots, handler) in basic.handlers) {
                if (slots == null || event.rawSlot in slots) handler(event)
            }
        }
    }
}
