/*
 * Builds and opens a paged chest menu of player worlds for one viewer, either every world or only
 * those the viewer has joined, and wires its clicks. buildWorldListGui reads layout and item text
 * from the plugin config, fetches one page of world records from the database and fills the list
 * slots, recording which world owner sits in each slot. openWorldListGui opens that menu and
 * registers handlers for configured console commands, paging, switching modes, settings, and world
 * clicks. World clicks look up a world record, then either hand off to the teleport API and Redis
 * when proxied, or fill OnPlayerClick's maps and load the world locally.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.world.World

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

class WorldListGui(val player: Player) {

    /**
     * Slot index to world owner UUID, filled as items are placed and read by list clicks to fetch
     * the world record; slots without a world have no entry.
     */
    private val slotUUIDMap = mutableMapOf<Int, UUID>()

    private fun buildWorldListGui(trusted: Boolean, page: Int): Basic {
        // A reopened or turned page maps only its own worlds.
        slotUUIDMap.clear()
        val config = PixelPlayerWorld.config

        val title = config.getString("WorldListGui.title")!!
        val basic = Basic(player, title.replacePlaceholder(player).colored())
        basic.rows(config.getInt("WorldListGui.size"))
        Gui.fillInventory(basic, "WorldListGui", player)  // 填充背景

        val slots = Gui.getSlots("WorldListGui.buttons.list")
        // Offset of the first world on this page: with 7 list slots, page 3 starts at (3 - 1) * 7
        // = 14.
        val begin = (page - 1) * slots.size
        val number = slots.size
        // Trusted mode takes the viewer's joined worlds and skips earlier pages' entries, leaving
        // the cap to the loop below; otherwise the database call receives the page size and
        // offset.
        val worldDataList =
            if (trusted) PixelPlayerWorld.database.getPlayerJoinedWorldList(player).drop(begin)
            else PixelPlayerWorld.database.getWorldList(number, begin, player)

        // 当前页没有世界时返回上一页，或者返回第一页
        if (worldDataList.isEmpty()) {
            // An empty page other than page 1 is rebuilt one page earlier, repeating until a page
            // has worlds or page 1 is reached; an empty page 1 keeps only the background. For
            // example, next on a full last page 3 asks for page 4, finds nothing and shows page 3
            // again.
            if (page != 1) {
                // Page 0 or a negative page falls to the else branch and jumps straight to page 1.
                return if (page - 1 > 0) {
                    buildWorldListGui(trusted, page = page - 1)
                } else {
                    buildWorldListGui(trusted, page = 1)
                }
            }
        }

        var loopTimes = 0
        for (worldData in worldDataList) {
            // Name, lore, amount, model data and material are read from config on each pass and
            // are the same for every world; only the placeholders below differ.
            val name = PixelPlayerWorld.config.getString("WorldListGui.buttons.list.name")!!.replacePlaceholder(player)
                .colored()
            val lore = PixelPlayerWorld.config.getStringList("WorldListGui.buttons.list.lore")
                .replacePlaceholder(player).colored().toMutableList()
            val amount = PixelPlayerWorld.config.getInt("WorldListGui.buttons.list.amount")
            val customModelData = PixelPlayerWorld.config.getInt("WorldListGui.buttons.list.custom-model-data")
            val material = PixelPlayerWorld.config.getString("WorldListGui.buttons.list.material")

            // {1} in the name becomes the world's name.
            val itemName = name.replace("{1}", worldData.name).replacePlaceholder(player)
            // 将第 i 个槽位和世界主人的UUID存储到 map 中
            slotUUIDMap[slots[loopTimes]] = worldData.user
            // Member UUIDs are stored as one string joined by the full-width comma "，", so this
            // split yields UUID strings, possibly with empty entries.
            val memberList = worldData.memberList!!.split("，").toMutableList()
            // {1} in every lore line becomes the viewer's role in this world: owner when the
            // viewer owns it, member when the viewer's UUID is in the member list, otherwise
            // visitor.
            if (worldData.user == player.uniqueId) {
                for (index in lore.indices) {
                    lore[index] = lore[index].replace("{1}", PixelPlayerWorld.config.getString("lang.list-show.owner")!!)
                    if (index == lore.size - 1) {
                        break
                    }
                }
            } else if (memberList.contains(player.uniqueId.toString())) {
                for (index in lore.indices) {
                    lore[index] =
                        lore[index].replace("{1}", PixelPlayerWorld.config.getString("lang.list-show.members")!!)
                    if (index == lore.size - 1){
                        break
                    }
                }
            } else {
                for (index in lore.indices) {
                    lore[index] =
                        lore[index].replace("{1}", PixelPlayerWorld.config.getString("lang.list-show.visitor")!!)
                    if (index == lore.size - 1){
                        break
                    }
                }
            }
            // {2} becomes the world's current online player count.
            for (index in lore.indices) {
                lore[index] =
                    lore[index].replace("{2}", worldData.onlinePlayerNumber.toString())
                if (index == lore.size - 1){
                    break
                }
            }
            val itemLore = lore.replacePlaceholder(player)

            // A material value containing {1} selects a player head showing the world owner's
            // skin; any other value is looked up as a Material name.
            val itemStack = if (!material!!.contains("{1}")) {
                ItemStack(Material.getMaterial(material)!!)
            } else {
                ItemStack(Material.PLAYER_HEAD).apply {
                    val skullMeta = itemMeta as SkullMeta
                    skullMeta.owningPlayer = Bukkit.getOfflinePlayer(worldData.user)
                    itemMeta = skullMeta
                }
            }
            itemStack.itemMeta = itemStack.itemMeta!!.apply {
                displayName = itemName
                this.lore = itemLore
                setCustomModelData(customModelData)
            }
            itemStack.amount = amount
            // loopTimes walks the list slots in config order, so the n-th world goes into the n-th
            // slot.
            basic.set(slots[loopTimes], itemStack)
            loopTimes++
            if (loopTimes == number) {
                break
            }
        }
        return basic
    }

    fun openWorldListGui(trusted: Boolean, page: Int) {
        val basic = buildWorldListGui(trusted, page)
        basic.openAsync()
        // Cancels every click so items stay put, then maps each configured slot to its button key
        // and runs that button's commands from the console with the viewer's placeholders filled
        // in.
        basic.onClick { event ->
            event.isCancelled = true
            val configurationSection = PixelPlayerWorld.config.getConfigurationSection("WorldListGui.buttons")!!

            // 获取按钮列表
            val keys = configurationSection.getKeys(false)
            val slotsMap = HashMap<Int, String>()
            for (key in keys) {
                val slots = Gui.getSlots("WorldListGui.buttons.$key")
                for (number in slots) {
                    // A slot listed under several buttons keeps whichever key is visited last.
                    slotsMap[number] = key
                }
            }
            // 如果槽位与配置的槽位相同，就执行指令
            if (slotsMap.containsKey(event.rawSlot)) {
                val commands = PixelPlayerWorld.config.getStringList("WorldListGui.buttons." + slotsMap[event.rawSlot] + ".commands")
                // Buttons without commands stop here.
                if(commands.isEmpty()){
                    return@onClick
                }
                for (command in commands) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                }
            }
        }
        // 空岛
        basic.onClick(Gui.getSlots("WorldListGui.buttons.home")) {
            player.closeInventory()
            // The world lookup and loading run off the main thread after the menu closes; the
            // teleporting message below is sent right away, without waiting for them.
            submit(async = true) {
                // Home uses the viewer's own world record, looked up by their UUID.
                val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
                val name = worldData.worldName
                val level = worldData.level
                if (PixelPlayerWorld.isBungee) {
                    val server = worldData.server
                    TeleportAPI.Factory.teleportAPI!!.loadWorld(player, server, name)
                    // Redis stores, under the world name, the members plus owner UUID, then the
                    // ban list, then the state, with ",,," between those three fields.
                    RedisManager.set(
                        name,
                        worldData.memberList + worldData.user + "，" + ",,," + worldData.banList + ",,," + worldData.state
                    )
                } else {
                    val owner = Bukkit.getOfflinePlayer(worldData.user)
                    val playerList = worldData.memberList!!.split("，").toMutableList()
                    // Blank entries from the split are dropped so UUID.fromString receives only
                    // member strings.
                    playerList.removeAll(listOf("", " "))
                    // The allowed players for this world are its members plus the owner; bans and
                    // state go into the sibling maps, all keyed by world name, before the world is
                    // loaded.
                    OnPlayerClick.map[name] = playerList.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }
                        .toMutableList().also { it.add(owner) }
                    val banList = worldData.banList!!.split("，").toMutableList()
                    banList.removeAll(listOf("", " "))
                    OnPlayerClick.banMap[name] = banList.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }
                    OnPlayerClick.stateMap[name] = worldData.state

                    World.loadWorld(player, name, level)
                }
            }
            player.sendMessage(
                PixelPlayerWorld.config.getString("lang.world-teleporting")!!.replacePlaceholder(player).colored()
            )
        }
        // 上一页
        basic.onClick(Gui.getSlots("WorldListGui.buttons.back")) {
            // Back does nothing on page 1.
            if (page - 1 > 0) {
                openWorldListGui(trusted, page - 1)
            }
        }
        // 下一页
        basic.onClick(Gui.getSlots("WorldListGui.buttons.next")) {
            // Next always asks for the following page; an empty one falls back as described in
            // buildWorldListGui.
            openWorldListGui(trusted, page + 1)
        }
        // 设置
        basic.onClick(Gui.getSlots("WorldListGui.buttons.set")) {
            WorldEditGui.openWorldEditGui(player)
        }
        // 转换模式
        basic.onClick(Gui.getSlots("WorldListGui.buttons.view")) {// 默认显示第一页，false代表显示所有世界，true代表只显示已加入的岛屿
            // Switches between all worlds and joined worlds and restarts at page 1.
            openWorldListGui(!trusted, 1)
        }
        // 世界列表
        basic.onClick(Gui.getSlots("WorldListGui.buttons.list")) { event ->
            if(!slotUUIDMap.keys.contains(event.slot)){
                return@onClick
            }
            // The clicked world's record is fetched by its owner's UUID; unlike home, this runs in
            // the click handler itself without closing the menu first.
            val worldData = PixelPlayerWorld.database.getWorldData(slotUUIDMap[event.slot]!!)!!
            val name = worldData.worldName
            val level = worldData.level
            if (PixelPlayerWorld.isBungee) {
                val server = worldData.server
                TeleportAPI.Factory.teleportAPI!!.loadWorld(player, server, name)
                RedisManager.set(
                    name,
                    worldData.memberList + worldData.user + "，" + ",,," + worldData.banList + ",,," + worldData.state
                )
            } else {
                val owner = Bukkit.getOfflinePlayer(worldData.user)
                val members = worldData.memberList!!.split("，").toMutableList()
                members.removeAll(listOf("", " "))
                OnPlayerClick.map[name] = members.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }.toMutableList().also { it.add(owner) }
                val banMembers = worldData.banList!!.split("，").toMutableList()
                banMembers.removeAll(listOf("", " "))
                OnPlayerClick.banMap[name] = banMembers.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }
                OnPlayerClick.stateMap[name] = worldData.state
                World.loadWorld(player, name, level)
            }
            player.sendMessage(PixelPlayerWorld.config.getString("lang.world-teleporting")!!.replacePlaceholder(player).colored())
        }
    }

}
