/*
 * Builds and runs the menu in which a player manages their own world: access mode, level upgrade,
 * nether and end creation, members, bans, reset, spawn and the return to the world list.
 * buildWorldEditGui lays out the configured items, then rewrites the mode, level, nether and end
 * buttons from the player's stored world data. openWorldEditGui opens that menu and registers its
 * click handlers. One handler with no slot list cancels clicks and runs any console commands
 * configured for the clicked button. The slot-bound handlers open other menus, cycle the access
 * state, or check location and costs before handing off to ConfirmGui; database work is done
 * inside submit(async = true).
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.gui.Gui.getSlots
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.item.buildItem
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.parseToXMaterial
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.world.World
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import net.md_5.bungee.api.chat.ClickEvent
import net.md_5.bungee.api.chat.HoverEvent
import net.md_5.bungee.api.chat.TextComponent

/**
 * Keeps no state of its own; config and database are read again on every build and click, so
 * changed values show the next time the menu opens.
 */
object WorldEditGui {

    /**
     * Builds the menu without opening it. It needs a stored world record for the player and every
     * config key read with !!; a missing one throws NullPointerException.
     */
    fun buildWorldEditGui(player: Player): Basic {
        val config = PixelPlayerWorld.Config
        val title = config.getString("WorldEditGui.title")!!
        val worldEditGui = Basic(player, title.replacePlaceholder(player).colored())
        worldEditGui.rows(config.getInt("WorldEditGui.size"))
        // This must run first, because the level, nether and end steps below read and edit the
        // items it placed, and they require those items to carry lore.
        Gui.fillInventory(worldEditGui, "WorldEditGui", player)
        // The mode button can list several slots; the one finished item is set into all of them.
        val mode = getSlots("WorldEditGui.buttons.mode")
        //设置模式
        val name = config.getString("WorldEditGui.buttons.mode.name")!!
        val buildItemName = name.replacePlaceholder(player).colored()
        val lore = config.getStringList("WorldEditGui.buttons.mode.lore")
        // Copied into a mutable list so the state branch below can rewrite each line in place.
        val buildItemLore = lore.replacePlaceholder(player).colored()
            .toMutableList()
        val amount = config.getInt("WorldEditGui.buttons.mode.amount")
        val customModelData = config.getInt("WorldEditGui.buttons.mode.custom-model-data")
        val material = config.getString("WorldEditGui.buttons.mode.material")
        val database = PixelPlayerWorld.database
        // The stored state picks the mode text. A state other than the three handled leaves "{1}"
        // in the lore as written.
        val worldData = database.getWorldData(player.uniqueId)!!
        when (worldData.state) {
            "anyone" -> {
                // Every line's "{1}" is replaced by the mode's display text; an empty lore has
                // no lines to change.
                for (i in buildItemLore.indices) {
                    buildItemLore[i] = buildItemLore[i].replace("{1}", config.getString("lang.mode.anyone")!!.replacePlaceholder(player).colored())
                }
            }
            "nobody" -> {
                for (i in buildItemLore.indices) {
                    buildItemLore[i] = buildItemLore[i].replace("{1}", config.getString("lang.mode.nobody")!!.replacePlaceholder(player).colored())
                }
            }
            "members" -> {
                for (i in buildItemLore.indices) {
                    buildItemLore[i] = buildItemLore[i].replace("{1}", config.getString("lang.mode.members")!!.replacePlaceholder(player).colored())
                }
            }
        }
        // The material is resolved with Bukkit's Material.getMaterial, not parseToXMaterial as for
        // the nether and end items. An unknown name gives null and throws here.
        val item = ItemStack(Material.getMaterial(material!!)!!)
        val itemMeta = item.itemMeta!!
        itemMeta.lore = buildItemLore
        itemMeta.setDisplayName(buildItemName)
        itemMeta.setCustomModelData(customModelData)
        item.itemMeta = itemMeta
        item.amount = amount
        worldEditGui.set(mode, item)
        //岛屿等级变量{1}
        val itemLevel = worldEditGui.slotItems[getSlots("WorldEditGui.buttons.level")[0]]!!
        val itemLevelMeta = itemLevel.itemMeta!!
        val itemLevelLore = itemLevelMeta.lore!!.toMutableList()
        for (i in 0 until itemLevelLore.size) {
            itemLevelLore[i] = itemLevelLore[i].replace("{1}", worldData.level.toString())
        }
        itemLevelMeta.lore = itemLevelLore
        itemLevel.itemMeta = itemLevelMeta
        worldEditGui.set(getSlots("WorldEditGui.buttons.level"), itemLevel)
        //地狱和末地是否已创建，未创建时替换所需货币{1}和点券{2}
        val isCreateNether = PixelPlayerWorld.database.getisCreateNether(player.uniqueId)
        val isCreateEnd = PixelPlayerWorld.database.getisCreateEnd(player.uniqueId)
        if(isCreateNether){
            worldEditGui.set(getSlots("WorldEditGui.buttons.nether"), buildItem(config.getString("WorldEditGui.buttons.nether.material1")!!.parseToXMaterial()) {
                this.name = config.getString("WorldEditGui.buttons.nether.name1")!!.replacePlaceholder(player).colored()
                this.lore.addAll(config.getStringList("WorldEditGui.buttons.nether.lore1").replacePlaceholder(player).colored())
                this.amount = config.getInt("WorldEditGui.buttons.nether.amount1")
                this.customModelData = config.getInt("WorldEditGui.buttons.nether.custom-model-data1")
            })
        } else {
            val nether = worldEditGui.slotItems[getSlots("WorldEditGui.buttons.nether")[0]]!!
            val netherMeta = nether.itemMeta!!
            val itemNetherLore = netherMeta.lore!!.toMutableList()
            for (i in 0 until itemNetherLore.size) {
                // The cost is inserted as the raw config text, {1} for money and {2} for points.
                // These are the same keys the nether click handler later reads as numbers.
                itemNetherLore[i] = itemNetherLore[i].replace("{1}", config.getString("CreateNetherMoney")!!)
                itemNetherLore[i] = itemNetherLore[i].replace("{2}", config.getString("CreateNetherPoint")!!)
            }
            netherMeta.lore = itemNetherLore
            nether.itemMeta = netherMeta
            worldEditGui.set(getSlots("WorldEditGui.buttons.nether"), nether)
        }
        if(isCreateEnd){
            worldEditGui.set(getSlots("WorldEditGui.buttons.end"), buildItem(config.getString("WorldEditGui.buttons.end.material1")!!.parseToXMaterial()) {
                this.name = config.getString("WorldEditGui.buttons.end.name1")!!.replacePlaceholder(player).colored()
                this.lore.addAll(config.getStringList("WorldEditGui.buttons.end.lore1").replacePlaceholder(player).colored())
                this.amount = config.getInt("WorldEditGui.buttons.end.amount1")
                this.customModelData = config.getInt("WorldEditGui.buttons.end.custom-model-data1")
            })
        } else {
            val end = worldEditGui.slotItems[getSlots("WorldEditGui.buttons.end")[0]]!!
            val endMeta = end.itemMeta!!
            val itemEndLore = endMeta.lore!!.toMutableList()
            for (i in 0 until itemEndLore.size) {
                itemEndLore[i] = itemEndLore[i].replace("{1}", config.getString("CreateEndMoney")!!)
                itemEndLore[i] = itemEndLore[i].replace("{2}", config.getString("CreateEndPoint")!!)
            }
            endMeta.lore = itemEndLore
            end.itemMeta = endMeta
            worldEditGui.set(getSlots("WorldEditGui.buttons.end"), end)
        }
        return worldEditGui
    }

    /**
     * Each call builds a fresh menu, so the handlers below attach to that new instance only.
     */
    fun openWorldEditGui(player: Player) {
        val worldEditGui = buildWorldEditGui(player)
        worldEditGui.openAsync()
        worldEditGui.onClick {
            // Cancelling the event stops the player from taking or moving the menu's items.
            it.isCancelled = true
            //自定义按钮===================================================================
            val config = PixelPlayerWorld.Config
            // The slot-to-button map is rebuilt on every click. If two buttons share a slot, the
            // key iterated last wins.
            val buttonKey = config.getConfigurationSection("WorldEditGui.buttons")!!.getKeys(false)
            val slotsMap = HashMap<Int, String>()
            //遍历所有Key缓存每个Key对应的Slot
            for (key in buttonKey) {
                val slots = getSlots("WorldEditGui.buttons.$key")
                for (number in slots) {
                    slotsMap[number] = key
                }
            }
            if(slotsMap.containsKey(it.rawSlot)){
                // A button may have both configured commands and a built-in handler below, such as
                // member or mode. In that case both run for the same click.
                val commands = config.getStringList("WorldEditGui.buttons.${slotsMap[it.rawSlot]}.commands")
                if (commands.isNotEmpty()){
                    for (command in commands){
                        Bukkit.dispatchCommand(
                            Bukkit.getConsoleSender(),
                            command.replacePlaceholder(player)
                        )
                    }
                }
            }
        }
        //onClick========================================================================================成员
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.member")) {
            ManageMemberGui(player).openManageMemberGui(1)
        }
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.ban")) {
            BanGui(player).open(1)
        }
        //onClick========================================================================================模式
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.mode")) {
            // The database read and write run off the click callback in an async task.
            submit(async = true) {
                val database = PixelPlayerWorld.database
                val worldData = database.getWorldData(player.uniqueId)!!
                // The state cycles anyone → members → nobody → anyone. An unrecognised state is
                // left unchanged but is still published and the menu is reopened.
                when (worldData.state) {
                    "anyone" -> {
                        worldData.state = "members"
                        PixelPlayerWorld.database.setWorldData(worldData)
                        openWorldEditGui(player)
                    }
                    "nobody" -> {
                        worldData.state = "anyone"
                        PixelPlayerWorld.database.setWorldData(worldData)
                        openWorldEditGui(player)
                    }
                    "members" -> {
                        worldData.state = "nobody"
                        PixelPlayerWorld.database.setWorldData(worldData)
                        openWorldEditGui(player)
                    }
                }
                if (PixelPlayerWorld.isBungee){
                    // On a proxy network the world's state goes into Redis as one string keyed by
                    // world name: members and owner joined, then "，,,,", the ban list, ",,,", and
                    // the state last. Any reader must split on this exact layout.
                    RedisManager.set(worldData.worldName, "${worldData.memberList}${worldData.user}，,,,${worldData.banList},,,${worldData.state}")
                } else {
                    // Without a proxy, the new state goes into OnPlayerClick.stateMap under the
                    // world's name instead of Redis.
                    OnPlayerClick.stateMap[worldData.worldName] = worldData.state
                }
                openWorldEditGui(player)
            }
        }
        //onClick========================================================================================升级
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.level")) {
            submit(async = true) {
                //数据加载
                val database = PixelPlayerWorld.database
                val worldData = database.getWorldData(player.uniqueId)
                // The check below is a substring test: any world whose name contains the stored
                // worldName passes, not only an exact match.
                val name = player.world.name
                //判读是否在自己世界
                if (!name.contains(worldData!!.worldName)) {
                    player.sendMessage(PixelPlayerWorld.Config.getString("lang.not-in-world")!!.replacePlaceholder(player).colored())
                    return@submit
                }
                val config = PixelPlayerWorld.Config
                //判断岛屿当前等级是否能升级
                if (!config.getConfigurationSection("Worldlevel")!!.getKeys(false).contains((worldData.level + 1).toString())) {
                    // Submitted without async so the inventory is closed from its own scheduled
                    // task, separate from this async one.
                    submit {
                        player.closeInventory()
                    }
                    player.sendMessage(PixelPlayerWorld.Config.getString("lang.max-level")!!.replacePlaceholder(player).colored())
                    return@submit
                }
                //获取岛屿等级对应配置段的所需货币和点券
                val level = worldData.level
                // The cost is keyed by the current level, so going from 2 to 3 reads LevelMoney.2
                // and LevelPoint.2. A value of -1 turns that currency's flag off, e.g. money 500.0
                // and point -1 gives moneyb true and pointb false.
                val money = config.getDouble("LevelMoney.$level")
                val point = config.getInt("LevelPoint.$level")
                var moneyb = true
                var pointb = true
                if (money == -1.0) {
                    moneyb = false
                }
                if (point == -1) {
                    pointb = false
                }
                // The trailing tag names the action ConfirmGui is being asked to confirm.
                ConfirmGui.openConfirmGui(player, money, point, moneyb, pointb, "WorldEdit")
            }
        }
        //onClick===========================================================================================末地地狱
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.nether")) {
            submit(async = true) {
                //数据加载
                val database = PixelPlayerWorld.database
                val worldData = database.getWorldData(player.uniqueId)
                val name = player.world.name
                //判断是否在自己的世界
                if (!name.contains(worldData!!.worldName)) {
                    player.sendMessage(PixelPlayerWorld.Config.getString("lang.not-in-world")!!.replacePlaceholder(player).colored())
                    return@submit
                }
                //已经创建则传送
                val isCreateNether = PixelPlayerWorld.database.getisCreateNether(player.uniqueId)
                // Once the nether exists, a click only teleports the player; no cost is shown or
                // charged.
                if (isCreateNether){
                    World.tpNether(player)
                    return@submit
                }
                val config = PixelPlayerWorld.Config
                val money = config.getDouble("CreateNetherMoney")
                val point = config.getInt("CreateNetherPoint")
                var moneyb = true
                var pointb = true
                // As with upgrades, -1 in CreateNetherMoney or CreateNetherPoint switches that
                // currency's flag off before confirmation.
                if (money == -1.0) {
                    moneyb = false
                }
                if (point == -1) {
                    pointb = false
                }
                ConfirmGui.openConfirmGui(player, money, point, moneyb, pointb, "WorldEditNether")
            }
        }
        // Works like the nether handler, using the end flag, the CreateEnd… cost keys and the
        // "WorldEditEnd" tag.
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.end")) {
            submit(async = true) {
                //数据加载
                val database = PixelPlayerWorld.database
                val worldData = database.getWorldData(player.uniqueId)
                val name = player.world.name
                //判断是否在自己的世界
                if (!name.contains(worldData!!.worldName)) {
                    player.sendMessage(PixelPlayerWorld.Config.getString("lang.not-in-world")!!.replacePlaceholder(player).colored())
                    return@submit
                }
                //已经创建则传送
                val isCreateEnd = PixelPlayerWorld.database.getisCreateEnd(player.uniqueId)
                if (isCreateEnd){
                    World.tpEnd(player)
                    return@submit
                }
                val config = PixelPlayerWorld.Config
                val money = config.getDouble("CreateEndMoney")
                val point = config.getInt("CreateEndPoint")
                var moneyb = true
                var pointb = true
                if (money == -1.0) {
                    moneyb = false
                }
                if (point == -1) {
                    pointb = false
                }
                ConfirmGui.openConfirmGui(player, money, point, moneyb, pointb, "WorldEditEnd")
            }
        }
        //onClick=========================================================================================重置
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.restart")) {
            val config = PixelPlayerWorld.Config
            // Nothing is reset here. The player gets a chat line that, when clicked, runs "/ppw
            // restart" as that player, and the menu is closed.
            val restartMessage = TextComponent(config.getString("lang.restart")!!.replacePlaceholder(player).colored())
            restartMessage.hoverEvent = HoverEvent(HoverEvent.Action.SHOW_TEXT, arrayOf(TextComponent("§c§l点击确认删除")))
            restartMessage.clickEvent = ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ppw restart")
            player.spigot().sendMessage(restartMessage)
            player.closeInventory()
        }
        //onClick===========================================================================================复位
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.reborn")){
            // Runs World.setSpawnLocation for the player and then closes the menu.
            World.setSpawnLocation(player)
            player.closeInventory()
        }
        //onClick===========================================================================================返回
        worldEditGui.onClick(getSlots("WorldEditGui.buttons.return")) {
            // Opens the world list at page 1, passing false as its first argument.
            WorldListGui(player).openWorldListGui(false, 1)
        }
    }
}
