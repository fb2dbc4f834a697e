/*
 * Shows a player's world ban list as a paged chest menu and lets them add or remove banned
 * players. build lays out the static buttons through Gui, then fills the configured list slots
 * with one item per banned UUID for the requested page and records slot-to-UUID pairs in banMap.
 * open calls build, shows the menu and binds the click handlers. Removing an entry rewrites the
 * stored ban list, pushes it either to Redis or to OnPlayerClick.banMap depending on isBungee, and
 * reopens the same page so banMap is rebuilt.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.listen.ListenChat
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

class BanGui(val player: Player) {

    /**
     * Page numbers start at 1: page p skips (p-1) times the list slot count of UUIDs, so with 9
     * list slots page 3 shows entries 18 to 26.
     */
    fun build(page: Int): Basic {
        // A reopened or turned page maps only its own banned players.
        banMap.clear()
        val config = PixelPlayerWorld.config
        var basic = Basic(player, config.getString("BanGui.title")!!.replacePlaceholder(player).colored())
        basic.rows(config.getInt("BanGui.size"))
        basic = Gui.fillInventory(basic, "BanGui", player)
        val slot = Gui.getSlots("BanGui.buttons.list")
        val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
        val banList = worldData.banList!!
        // ban list entries are UUIDs separated by a full-width comma
        val banPlayerList = banList.split("，").toMutableList()
        // Blank pieces come from the trailing separator; for example "a，b，" splits into a, b and
        // an empty string.
        banPlayerList.removeAll(listOf("", " "))
        val list = banPlayerList.mapNotNull { UUID.fromString(it) }.drop((page - 1) * slot.size).take(slot.size)
        val materialString = config.getString("BanGui.buttons.list.material")!!
        for ((i, uuid) in list.withIndex()) {
            val itemStack: ItemStack
            // {1} in the configured name becomes the banned player's last known name, or the raw
            // UUID when the server has no name for it.
            val name = config.getString("BanGui.buttons.list.name")!!.replacePlaceholder(player)
                .replace("{1}", Bukkit.getOfflinePlayer(uuid).name ?: uuid.toString()).colored()
            // A material of {1} asks for a player head showing the banned player's skin; any other
            // value must be an exact Material constant name, or valueOf throws.
            if (materialString == "{1}") {
                itemStack = ItemStack(Material.PLAYER_HEAD)
                val itemMeta = itemStack.itemMeta as SkullMeta
                itemMeta.owningPlayer = Bukkit.getOfflinePlayer(uuid)
                itemMeta.setDisplayName(name)
                itemMeta.lore = config.getStringList("BanGui.buttons.list.lore").replacePlaceholder(player).colored()
                itemMeta.setCustomModelData(config.getInt("BanGui.buttons.list.customModelData"))
                itemStack.setItemMeta(itemMeta)
                itemStack.amount = config.getInt("BanGui.buttons.list.amount")
            } else {
                itemStack = ItemStack(Material.valueOf(materialString))
                val itemMeta = itemStack.itemMeta!!
                itemMeta.setDisplayName(name)
                itemMeta.lore = config.getStringList("BanGui.buttons.list.lore").replacePlaceholder(player).colored()
                itemMeta.setCustomModelData(config.getInt("BanGui.buttons.list.customModelData"))
                itemStack.setItemMeta(itemMeta)
                itemStack.amount = config.getInt("BanGui.buttons.list.amount")
            }
            basic.set(slot[i], itemStack)
            // Right-click removal looks up the UUID of the clicked slot here.
            banMap[slot[i]] = uuid
        }
        return basic
    }

    /**
     * Filled only by build, so it describes just the page currently open.
     */
    val banMap = mutableMapOf<Int, UUID>()

    fun open(page: Int) {
        val basic = build(page)
        basic.openAsync()
        basic.onClick {
            // Cancelled first so no item can be taken from or placed into the menu.
            it.isCancelled = true
            // Every button section is scanned on each click, so config buttons with a commands
            // list work without their own handler.
            val buttonKey = PixelPlayerWorld.config.getConfigurationSection("BanGui.buttons")!!.getKeys(false)
            // maps each configured slot to its button key
            val slotsMap = HashMap<Int, String>()
            for (key in buttonKey) {
                for (slot in Gui.getSlots("BanGui.buttons.$key")) {
                    slotsMap[slot] = key
                }
            }
            if (slotsMap.containsKey(it.rawSlot)) {
                val commands = PixelPlayerWorld.config.getStringList("BanGui.buttons.${slotsMap[it.rawSlot]}.commands")
                if (commands.isNotEmpty()) {
                    for (command in commands) {
                        // Commands run as the console sender, with placeholders filled for the
                        // viewing player.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                    }
                }
            }
        }
        basic.onClick(Gui.getSlots("BanGui.buttons.back")) {
            // Page 1 has no previous page, so back does nothing there.
            if (page - 1 > 0) {
                open(page - 1)
            }
        }
        basic.onClick(Gui.getSlots("BanGui.buttons.add")) {
            // Registers the player with ListenChat under "ban", sends the lang.banName prompt,
            // then closes the menu so chat can be used.
            ListenChat.add(player, "ban")
            player.sendMessage(PixelPlayerWorld.config.getString("lang.banName")!!.replacePlaceholder(player).colored())
            player.closeInventory()
        }
        basic.onClick(Gui.getSlots("BanGui.buttons.next")) {
            val slot = Gui.getSlots("BanGui.buttons.list")
            // Next only advances when the last list slot holds an item, that is when the current
            // page is full; with 9 slots and exactly 9 bans it still opens an empty page 2.
            val itemStack = basic.slotItems[slot[slot.size - 1]]
            if (itemStack != null && itemStack.type != Material.AIR) {
                open(page + 1)
            }
        }
        basic.onClick(Gui.getSlots("BanGui.buttons.list")) {
            if (it.isRightClick) {
                if (banMap.containsKey(it.rawSlot)) {
                    // Database and sync work runs off the main thread; the closing open(page)
                    // reloads the list from the database.
                    submit(async = true) {
                        val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
                        // Deletes the UUID together with the full-width comma that follows it,
                        // matching the stored separator format.
                        worldData.banList = worldData.banList!!.replace(banMap[it.rawSlot].toString() + "，", "")
                        PixelPlayerWorld.database.setWorldData(worldData)
                        // With a proxy network the world record is republished to Redis under the
                        // world name; on a single server OnPlayerClick's in-memory ban map is
                        // updated directly.
                        if (PixelPlayerWorld.isBungee) {
                            RedisManager.set(
                                worldData.worldName,
                                worldData.memberList + worldData.user + "，,,," + worldData.banList + ",,," + worldData.state
                            )
                        } else {
                            OnPlayerClick.banMap[worldData.worldName] =
                                worldData.banList!!.split("，").toMutableList()
                                    .apply { removeAll(listOf("", " ")) }
                                    .map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }
                        }
                        open(page)
                    }
                }
            }
        }
        basic.onClick(Gui.getSlots("BanGui.buttons.return")) {
            WorldEditGui.openWorldEditGui(player)
        }
    }

}
