/*
 * Shared helpers that read menu layouts from the plugin config, where each menu has a buttons
 * section keyed by button name. fillInventory places every fixed button into a Basic menu and
 * leaves buttons containing {1} to the menu that owns them, while getSlots resolves the slot
 * setting used by fillInventory and by BanGui.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

object Gui {

    fun fillInventory(basic: Basic, guiType: String, player: Player): Basic {
        for (button in config.getConfigurationSection("$guiType.buttons")!!.getKeys(false)) {
            val material = config.getString("$guiType.buttons.$button.material")!!
            val name = config.getString("$guiType.buttons.$button.name")!!.replacePlaceholder(player).colored()
            val lore = config.getStringList("$guiType.buttons.$button.lore").replacePlaceholder(player).colored()
            // buttons with a {1} placeholder are filled in by the specific gui
            if (name.contains("{1}") || material.contains("{1}")) {
                continue
            }
            val customModelData = config.getInt("$guiType.buttons.$button.custom-model-data")
            // A missing amount means one item; a missing custom-model-data reads as 0 through
            // getInt.
            val amount = config.getInt("$guiType.buttons.$button.amount", 1)
            val slots = getSlots("$guiType.buttons.$button")
            // getMaterial returns null for an unknown name, so !! throws and the whole menu build
            // stops.
            val itemStack = ItemStack(Material.getMaterial(material)!!)
            val itemMeta = itemStack.itemMeta!!
            itemMeta.lore = lore
            itemMeta.setDisplayName(name)
            itemMeta.setCustomModelData(customModelData)
            itemStack.itemMeta = itemMeta
            itemStack.amount = amount
            basic.set(slots, itemStack)
        }
        return basic
    }

    /**
     * The slot key may be one number or a list: "slot: 4" gives [4] and "slot: [10, 11]" gives
     * [10, 11]; a missing key gives [0] because getInt falls back to 0.
     */
    fun getSlots(button: String): List<Int> {
        if (config.isList("$button.slot").not()) {
            return listOf(config.getInt("$button.slot"))
        }
        return config.getIntegerList("$button.slot")
    }

    /**
     * Read once when the object is first used, so if PixelPlayerWorld.config later returns a
     * different object, this keeps the first one.
     */
    private val config = PixelPlayerWorld.config
}
