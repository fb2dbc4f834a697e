/*
 * Shows a world owner a paged inventory menu of the world's members, where more member slots can
 * be bought and members can be removed or banned. buildManageMemberGui lays out one page from the
 * config and the database: buyable-slot items where the owner has no allowance left, cleared
 * slots, and one item per member. Meanwhile it fills playerMap with slot-to-UUID entries.
 * openManageMemberGui opens that page and attaches click handlers that read playerMap to tell
 * member slots from purchase slots. Removals run asynchronously, rewrite the "，"-separated member,
 * ban and joined lists, then publish to Redis or refresh OnPlayerClick's maps before reopening the
 * same page.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.listen.ListenChat
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.item.buildItem
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.parseToXMaterial
import com.valtaren.template.shadow.easylib.module.utils.submit
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

class ManageMemberGui(val player: Player) {

    /**
     * Slot index to member UUID for the page built last; the list-slot click handler uses it to
     * decide between the purchase path and the kick or ban path.
     */
    internal val playerMap = mutableMapOf<Int, UUID>()

    private fun buildManageMemberGui(page: Int): Basic {
        // A reopened or turned page maps only its own members.
        playerMap.clear()
        val config = PixelPlayerWorld.Config
        var gui = Basic(player, config.getString("ManageMemberGui.title")!!.replacePlaceholder(player).colored())
        gui.rows(config.getInt("ManageMemberGui.size"))
        gui = Gui.fillInventory(gui, "ManageMemberGui", player)

        val memberSlots = Gui.getSlots("ManageMemberGui.buttons.list")

        // The owner's member allowance, reduced below by the slots that earlier pages already
        // cover.
        var number = PixelPlayerWorld.database.getMemberNumber(player.uniqueId)

        // Example: allowance 12 with 9 list slots on page 2 gives 12 - 9 = 3, so the first 3 slots
        // count as owned and the other 6 show the purchase item.
        number -= (page - 1) * memberSlots.size

        // On page 3 the same numbers give 12 - 18 = -6, which becomes 0 so every slot is locked;
        // take and drop reject negative counts, so the clamp is required.
        if (number < 0) {
            number = 0
        }

        // 可添加
        val ownedSlots = memberSlots.take(number)
        // 不可添加
        val lockedSlots = memberSlots.drop(number)

        val lore = config.getStringList("ManageMemberGui.buttons.list.lore").replacePlaceholder(player).colored().toMutableList()
        for (i in lore.indices) {
            // {2} and {3} receive the raw money and point prices from the config, unformatted.
            lore[i] = lore[i].replace("{2}", config.getString("ListAddMoney")!!)
            lore[i] = lore[i].replace("{3}", config.getString("ListAddPoint")!!)
        }

        // 添加成员（不可用）
        val itemBuy = config.getString("ManageMemberGui.buttons.list.material")!!.parseToXMaterial().buildItem {
            name = config.getString("ManageMemberGui.buttons.list.name")!!.replacePlaceholder(player).colored()
            this.lore.addAll(lore)
            amount = config.getInt("ManageMemberGui.buttons.list.amount", 1)
            customModelData = config.getInt("ManageMemberGui.buttons.list.custom-model-data")
        }

        // Locked slots get the purchase item; owned slots are set to air next, and member items
        // later overwrite the owned slots they occupy.
        gui.set(lockedSlots, itemBuy)

        // 空位
        gui.set(ownedSlots, ItemStack(Material.AIR))


        // 成员列表（元素）
        // 成员列表 member
        val loreList = config.getStringList("ManageMemberGui.buttons.list.lore1").replacePlaceholder(player).colored()


        // 处理成员列表
        val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
        // Entries are UUIDs each followed by "，", so splitting leaves a trailing empty string that
        // the next line drops; a malformed entry makes UUID.fromString throw and the page is not
        // built.
        val split = worldData.memberList!!.split("，").toMutableList()
        split.removeAll(listOf("", " "))
        var players = split.map {
            Bukkit.getOfflinePlayer(UUID.fromString(it))
        }


        // A "{4}" anywhere in this material string switches member items to player heads showing
        // the member's skin.
        val itemMaterialString = config.getString("ManageMemberGui.buttons.list.material1")!!

        // Page n skips (n - 1) full pages of members; with 9 slots, page 2 shows members 10 to 18.
        players = players.drop((page - 1) * memberSlots.size).take(memberSlots.size)

        players.forEach {

            val listName = config.getString("ManageMemberGui.buttons.list.name1")!!.replacePlaceholder(player).colored()


            val item = if (!itemMaterialString.contains("{4}")) {
                itemMaterialString.parseToXMaterial().buildItem {
                    name = listName.replace("{1}", it.name!!)
                    this.lore.addAll(loreList)
                    amount = config.getInt("ManageMemberGui.buttons.list.amount1", 1)
                    customModelData = config.getInt("ManageMemberGui.buttons.list.custom-model-data1")
                }
            } else {
                ItemStack(Material.PLAYER_HEAD).also { item ->
                    val itemMeta = item.itemMeta as SkullMeta
                    itemMeta.setOwningPlayer(it)
                    // Falls back to the UUID text when the server knows no name for that offline
                    // player.
                    itemMeta.setDisplayName(listName.replace("{1}", it.name ?: it.uniqueId.toString()))
                    itemMeta.lore = loreList
                    itemMeta.setCustomModelData(config.getInt("ManageMemberGui.buttons.list.custom-model-data1"))
                    item.setItemMeta(itemMeta)
                    item.amount = config.getInt("ManageMemberGui.buttons.list.amount1", 1)
                }
            }
            // A member's position in this page's list picks the matching list slot, so members
            // fill the list slots in order.
            gui.set(memberSlots[players.indexOf(it)], item)
            // The same slot index keys the UUID, so a click on that slot resolves to this member;
            // a UUID listed twice resolves to its first index and lands in one slot.
            playerMap[memberSlots[players.indexOf(it)]] = it.uniqueId
        }

        return gui
    }

    fun openManageMemberGui(page: Int) {
        buildManageMemberGui(page).also {
            // The handlers below are registered on the same Basic instance after opening; the
            // catch-all handler runs for every slot.
            it.openAsync()
            it.onClick {
                // Cancelling stops the viewer from taking or moving menu items.
                it.isCancelled = true
                // The slot-to-button map is rebuilt on each click; if two buttons share a slot,
                // the key iterated last wins.
                val keys = PixelPlayerWorld.Config.getConfigurationSection("ManageMemberGui.buttons")!!.getKeys(false)
                val map = HashMap<Int, String>()
                keys.forEach { key ->
                    val slots = Gui.getSlots("ManageMemberGui.buttons.$key")
                    slots.forEach { slot ->
                        map[slot] = key
                    }
                }
                if (map.containsKey(it.rawSlot)) {
                    // Commands of the clicked button run as the console, with placeholders
                    // resolved for the viewing player.
                    val commands = PixelPlayerWorld.Config.getStringList("ManageMemberGui.buttons.${map[it.rawSlot]}.commands")
                    if (commands.isNotEmpty()) {
                        commands.forEach { command ->
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                        }
                    }
                }
            }
            it.onClick(Gui.getSlots("ManageMemberGui.buttons.back")) {
                // Page 1 has no previous page, so back does nothing there.
                if (page - 1 <= 0) return@onClick
                openManageMemberGui(page - 1)
            }
            it.onClick(Gui.getSlots("ManageMemberGui.buttons.next")) {
                // Next has no upper bound; pages past the allowance and the member list show only
                // purchase items.
                openManageMemberGui(page + 1)
            }
            it.onClick(Gui.getSlots("ManageMemberGui.buttons.add")) {
                player.sendMessage(PixelPlayerWorld.Config.getString("lang.add")!!)
                // ListenChat is told to expect this player's next chat as an "add" input, and the
                // inventory closes so they can type it.
                ListenChat.add(player, "add")
                player.closeInventory()
            }
            it.onClick(Gui.getSlots("ManageMemberGui.buttons.return")) {
                WorldEditGui.openWorldEditGui(player)
            }
            // 逐出房间
            it.onClick(Gui.getSlots("ManageMemberGui.buttons.list")) { event ->
                if (!playerMap.containsKey(event.rawSlot)) {
                    // An empty or air list slot is an owned slot with no member, so nothing
                    // happens; any other item here is the purchase item.
                    if (event.currentItem == null) return@onClick
                    if (event.currentItem!!.type == Material.AIR) return@onClick

                    var useMoney = true
                    var usePoint = true
                    // A price of -1 turns that currency off, but the raw value is still passed to
                    // the confirm menu.
                    if (PixelPlayerWorld.Config.getInt("ListAddMoney") == -1) {
                        useMoney = false
                    }
                    if (PixelPlayerWorld.Config.getInt("ListAddPoint") == -1) {
                        usePoint = false
                    }
                    ConfirmGui.openConfirmGui(
                        player,
                        PixelPlayerWorld.Config.getDouble("ListAddMoney"),
                        PixelPlayerWorld.Config.getInt("ListAddPoint"),
                        useMoney, usePoint, "ManageMember"
                    )
                } else {
                    // Bukkit counts shift-right as a right-click, so it takes this removal path;
                    // only shift-left reaches the ban path.
                    if (event.isRightClick) {
                        // Database work runs off the calling thread; every playerMap lookup in
                        // this task happens before the reopen at its end rebuilds the map.
                        submit(async = true) {
                            // 移除成员
                            val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
                            // Removal matches the UUID together with its trailing "，", which every
                            // stored entry carries.
                            worldData.memberList = worldData.memberList!!.replace("${playerMap[event.rawSlot]!!}，", "")

                            PixelPlayerWorld.database.setWorldData(worldData)

                            // The removed member's own record drops this world from its
                            // joinedWorld list, in the same "，" format.
                            PixelPlayerWorld.database.getWorldData(playerMap[event.rawSlot]!!)!!.also {
                                it.joinedWorld = it.joinedWorld.replace("${worldData.worldName}，", "")
                                PixelPlayerWorld.database.setWorldData(it)
                            }

                            if (PixelPlayerWorld.isBungee) {
                                // The value is the member list, then the owner UUID with its
                                // separator, then ",,,,", the ban list, ",,," and the world state.
                                RedisManager.set(
                                    worldData.worldName, "${worldData.memberList}${worldData.user}，,,," +
                                            "${worldData.banList},,,${worldData.state}"
                                )
                            } else {
                                // Without Redis, the in-memory access list for the world is
                                // rebuilt as the remaining members plus the owner.
                                val owner = Bukkit.getOfflinePlayer(worldData.user)
                                val memberList = worldData.memberList!!.split("，").toMutableList()
                                memberList.removeAll(listOf("", " "))
                                val playerList = memberList.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }.toMutableList()
                                playerList.add(owner)
                                OnPlayerClick.map[worldData.worldName] = playerList
                            }


                            val member = Bukkit.getOfflinePlayer(playerMap[event.rawSlot]!!)
                            if (member.isOnline) {
                                val onlinePlayer = member as Player
                                // An online member still standing in a world whose name contains
                                // this world's name loses survival mode.
                                if (onlinePlayer.world.name.contains(worldData.worldName) && onlinePlayer.gameMode == GameMode.SURVIVAL) {
                                    // The game mode change goes through its own submit call
                                    // instead of running directly in the async task.
                                    submit {
                                        onlinePlayer.gameMode = GameMode.ADVENTURE
                                    }
                                }
                            }
                            // Reopening the same page rebuilds playerMap and shows the shortened
                            // list.
                            openManageMemberGui(page)
                        }
                    } else if (event.isShiftClick) {
                        // 移除成员并加入黑名单
                        submit(async = true) {
                            val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)!!
                            worldData.memberList = worldData.memberList!!.replace("${playerMap[event.rawSlot]!!}，", "")
                            // The banned UUID is appended with the same trailing separator, so
                            // later splits and removals still match.
                            worldData.banList = worldData.banList!! + "${playerMap[event.rawSlot]!!}，"

                            PixelPlayerWorld.database.setWorldData(worldData)

                            PixelPlayerWorld.database.getWorldData(playerMap[event.rawSlot]!!)!!.also {
                                it.joinedWorld = it.joinedWorld.replace("${worldData.worldName}，", "")
                                PixelPlayerWorld.database.setWorldData(it)
                            }

                            if (PixelPlayerWorld.isBungee) {
                                RedisManager.set(
                                    worldData.worldName, "${worldData.memberList}${worldData.user}，,,," +
                                            "${worldData.banList},,,${worldData.state}"
                                )
                            } else {

                                val owner = Bukkit.getOfflinePlayer(worldData.user)
                                val memberList = worldData.memberList!!.split("，").toMutableList()
                                memberList.removeAll(listOf("", " "))
                                val playerList = memberList.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }.toMutableList()
                                playerList.add(owner)
                                OnPlayerClick.map[worldData.worldName] = playerList

                                // The ban list is parsed the same way as the member list and
                                // replaces the world's entry in OnPlayerClick.banMap.
                                val banList = worldData.banList!!.split("，").toMutableList()
                                banList.removeAll(listOf("", " "))
                                val banPlayers = banList.map { Bukkit.getOfflinePlayer(UUID.fromString(it)) }
                                OnPlayerClick.banMap[worldData.worldName] = banPlayers
                            }

                            val member = Bukkit.getOfflinePlayer(playerMap[event.rawSlot]!!)
                            if (member.isOnline) {
                                val onlinePlayer = member as Player
                                if (onlinePlayer.world.name.contains(worldData.worldName) && onlinePlayer.gameMode == GameMode.SURVIVAL) {
                                    submit {

                                        onlinePlayer.gameMode = GameMode.ADVENTURE
                                    }
                                }
                            }
                            // Reopens the current page, as the removal path does, once the ban is
                            // stored.
                            openManageMemberGui(page)
                        }
                    }
                }
            }
        }
    }

}
