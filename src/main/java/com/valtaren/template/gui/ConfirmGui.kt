/*
 * Shows a confirmation page that charges a player money (through the vault economy) or points
 * before running a world action, and runs that action at once when neither payment is enabled.
 * Both public entry points share buildConfirmGui, which lays out the money and point buttons from
 * the ConfirmGui config section. Both also attach the same catch-all click listener, which cancels
 * each click and runs the clicked button's configured console commands. Payment handlers check the
 * balance, take the cost, send a lang message, close the page and start the action; with too
 * little balance they only send a message and close. openMultiConfirm always ends in a Bungee
 * world creation for a world index, while openConfirmGui picks among several actions by a thing
 * string.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.economy.EconomyManager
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

/**
 * Holds no fields: each call builds a fresh Basic page and its own listeners, so nothing is shared
 * between players or calls.
 */
object ConfirmGui {

    /**
     * Builds the page but does not open it; callers open it and attach the click handlers. Prices
     * are only shown here, not checked. The title gets placeholders and colour codes, and
     * ConfirmGui.size gives the row count.
     */
    private fun buildConfirmGui(player: Player, money: Double, point: Int, useMoney: Boolean, usePoint: Boolean): Basic {
        // The !! means a missing ConfirmGui.title key throws NullPointerException before any page
        // exists; the same holds for each getString(...)!! below.
        val basic = Basic(player, PixelPlayerWorld.config.getString("ConfirmGui.title")!!.replacePlaceholder(player).colored())
        basic.rows(PixelPlayerWorld.config.getInt("ConfirmGui.size"))
        // Gui.fillInventory fills the page from the ConfirmGui section and returns the page that
        // the rest of this method edits and returns.
        val gui = Gui.fillInventory(basic, "ConfirmGui", player)
        if (useMoney) {
            // In the lore and name, {1} is replaced by the price after placeholders and colours
            // are applied; a Double prints with its decimal part, so money 100.0 shows as 100.0,
            // not 100.
            val lore = PixelPlayerWorld.config.getStringList("ConfirmGui.buttons.money.lore").replacePlaceholder(player).colored()
                .map { it.replace("{1}", "$money") }
            val itemStack = PixelPlayerWorld.config.getString("ConfirmGui.buttons.money.material")!!.parseToXMaterial().buildItem {
                name = PixelPlayerWorld.config.getString("ConfirmGui.buttons.money.name")!!.replacePlaceholder(player).colored().replace("{1}", "$money")
                this.lore.addAll(lore)
                // A missing amount falls back to 1; a missing custom-model-data comes back from
                // getInt as 0.
                this.amount = PixelPlayerWorld.config.getInt("ConfirmGui.buttons.money.amount", 1)
                customModelData = PixelPlayerWorld.config.getInt("ConfirmGui.buttons.money.custom-model-data")
            }
            // The same item is placed in every slot listed for the money button.
            gui.set(Gui.getSlots("ConfirmGui.buttons.money"), itemStack)
        } else {
            // With money disabled, each money slot is set to air directly in slotItems,
            // overwriting whatever fillInventory put there, so no money button is shown.
            for (i in Gui.getSlots("ConfirmGui.buttons.money")) {
                gui.slotItems[i] = ItemStack(Material.AIR)
            }
        }
        // Same layout as the money button, with the Int point price in {1}; for point 50 the text
        // shows 50.
        if (usePoint) {
            val lore = PixelPlayerWorld.config.getStringList("ConfirmGui.buttons.point.lore").replacePlaceholder(player).colored()
                .map { it.replace("{1}", "$point") }
            val itemStack = PixelPlayerWorld.config.getString("ConfirmGui.buttons.point.material")!!.parseToXMaterial().buildItem {
                name = PixelPlayerWorld.config.getString("ConfirmGui.buttons.point.name")!!.replacePlaceholder(player).colored().replace("{1}", "$point")
                this.lore.addAll(lore)
                this.amount = PixelPlayerWorld.config.getInt("ConfirmGui.buttons.point.amount", 1)
                customModelData = PixelPlayerWorld.config.getInt("ConfirmGui.buttons.point.custom-model-data")
            }
            gui.set(Gui.getSlots("ConfirmGui.buttons.point"), itemStack)
        } else {
            // Blanks the point slots the same way when points are disabled.
            for (i in Gui.getSlots("ConfirmGui.buttons.point")) {
                gui.slotItems[i] = ItemStack(Material.AIR)
            }
        }
        return gui
    }

    /**
     * Confirmation for creating a Bungee world at worldIndex; the optional seed is passed through
     * unchanged. money and point are the prices, and useMoney and usePoint choose which buttons
     * are drawn and which handlers act.
     */
    fun openMultiConfirm(player: Player, money: Double, point: Int, useMoney: Boolean, usePoint: Boolean, worldIndex: Int,
                         seed: Long? = null) {

        // With no cost to pay, no GUI is shown and the world is created at once. The page is closed,
        // as after a payment, so a second click can't create again.
        if (!useMoney && !usePoint){
            player.closeInventory()
            World.createBungeeNormalWorld(player, seed, worldIndex)
            return
        }

        val gui = this.buildConfirmGui(player, money, point,useMoney, usePoint)
        // openAsync is called first, and the listeners below are then attached to the same page
        // object.
        gui.openAsync()

        // Catch-all listener. The slot-to-key map is rebuilt from config on every click. Example:
        // money at slots 11 and 12 and point at 15 give {11=money, 12=money, 15=point}, so a click
        // on raw slot 15 runs each line of ConfirmGui.buttons.point.commands as console. A slot
        // listed under two keys maps to the key met last.
        gui.onClick {
            it.isCancelled = true
            // getKeys(false) returns only the direct children of ConfirmGui.buttons, so each key
            // is one button such as money or point; the !! throws if the section is missing.
            val keys = PixelPlayerWorld.config.getConfigurationSection("ConfirmGui.buttons")!!.getKeys(false)
            // slot -> button key
            val map = HashMap<Int, String>()
            for (key in keys) {
                for (i in Gui.getSlots("ConfirmGui.buttons.${key}")) {
                    map[i] = key
                }
            }
            // rawSlot numbers run across the top page and then the player's own inventory, so only
            // slots listed for a button match, and a click anywhere else runs no commands.
            if (map.containsKey(it.rawSlot)) {
                val list = PixelPlayerWorld.config.getStringList("ConfirmGui.buttons.${map[it.rawSlot]}.commands")
                if (list.isNotEmpty()) {
                    for (command in list) {
                        // Commands run with console rights after the player's placeholders are
                        // filled in, whether or not that button's payment is enabled.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                    }
                }
            }
        }

        // Registered whatever useMoney is, but acts only when useMoney is true; with useMoney
        // false the money slots hold air anyway.
        gui.onClick(Gui.getSlots("ConfirmGui.buttons.money")) {
            if (useMoney) {
                // The balance is checked before anything is taken, so a short balance charges
                // nothing: the no-money message is sent and the page is closed.
                if (EconomyManager.vault.has(player, money)) {
                    // Order on success: take the money, send the message with the price in {1},
                    // close the page, then create the world.
                    EconomyManager.vault.take(player, money)
                    player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                    player.closeInventory()
                    World.createBungeeNormalWorld(player, seed, worldIndex)
                } else {
                    player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                    player.closeInventory()
                }
            }
        }
        gui.onClick(Gui.getSlots("ConfirmGui.buttons.point")) {
            if (usePoint) {
                // Same flow for points, through the playerPoints bridge with the Int price and the
                // take-point and no-point lang keys.
                if (EconomyManager.playerPoints.has(player, point)) {
                    EconomyManager.playerPoints.take(player, point)
                    player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                    player.closeInventory()
                    World.createBungeeNormalWorld(player, seed, worldIndex)
                } else {
                    player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                    player.closeInventory()
                }
            }
        }
    }



    /**
     * Confirmation for one of five actions named by thing: WorldCreate, WorldEdit,
     * WorldEditNether, WorldEditEnd and ManageMember. seed is used only by WorldCreate. Unlike
     * openMultiConfirm, a payment handler is registered only when that payment is enabled.
     */
    fun openConfirmGui(player: Player, money: Double, point: Int, useMoney: Boolean, usePoint: Boolean, thing: String,
                       seed: Long? = null) {

        // With neither payment enabled, the action runs immediately without a GUI. A thing value
        // not listed here does nothing. The page is closed, as after a payment, so a second click
        // can't run it again.
        if (!useMoney && !usePoint){
            player.closeInventory()
            when (thing) {
                "WorldCreate" -> {
                    World.createNormalWorld(player, seed)
                }
                "WorldEdit" -> {
                    // worldLevelUp runs in an async task, while the other world calls in this
                    // method run in the caller's thread.
                    submit(async = true) {
                        World.worldLevelUp(player)
                    }
                }
                "WorldEditNether" -> {
                    World.createNether(player)
                }
                "WorldEditEnd" -> {
                    World.createEnd(player)
                }
                "ManageMember" -> {
                    submit(async = true) {
                        // Reads the stored member number and writes it back plus one, so 3 becomes
                        // 4, then opens the member page with argument 1.
                        PixelPlayerWorld.database.setMemberNumber(player.uniqueId, PixelPlayerWorld.database.getMemberNumber(player.uniqueId) + 1)
                        ManageMemberGui(player).openManageMemberGui(1)
                    }
                }
            }
            return
        }

        // Same page layout as in openMultiConfirm.
        val gui = this.buildConfirmGui(player, money, point,useMoney, usePoint)

        gui.openAsync()

        // Same catch-all listener as in openMultiConfirm: cancel the click, map slots to button
        // keys, and run the clicked button's console commands.
        gui.onClick {
            it.isCancelled = true
            val keys = PixelPlayerWorld.config.getConfigurationSection("ConfirmGui.buttons")!!.getKeys(false)
            // slot -> button key
            val map = HashMap<Int, String>()
            for (key in keys) {
                for (i in Gui.getSlots("ConfirmGui.buttons.${key}")) {
                    map[i] = key
                }
            }
            if (map.containsKey(it.rawSlot)) {
                val list = PixelPlayerWorld.config.getStringList("ConfirmGui.buttons.${map[it.rawSlot]}.commands")
                if (list.isNotEmpty()) {
                    for (command in list) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                    }
                }
            }
        }

        // Each branch repeats the money flow: check, take, send message, close, then act. A thing
        // value not listed matches no branch, so a click on the money button charges nothing and
        // starts nothing.
        if (useMoney) {
            gui.onClick(Gui.getSlots("ConfirmGui.buttons.money")) {
                when (thing) {
                    "WorldCreate" -> {
                        if (EconomyManager.vault.has(player, money)) {
                            EconomyManager.vault.take(player, money)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                            World.createNormalWorld(player, seed)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                        }
                    }
                    "WorldEdit" -> {
                        if (EconomyManager.vault.has(player, money)) {
                            EconomyManager.vault.take(player, money)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                            // The level-up is handed to an async task after the page has closed
                            // and the money has been taken.
                            submit(async = true) {
                                World.worldLevelUp(player)
                            }
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                        }
                    }
                    "WorldEditNether" -> {
                        if (EconomyManager.vault.has(player, money)) {
                            EconomyManager.vault.take(player, money)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                            World.createNether(player)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                        }
                    }
                    "WorldEditEnd" -> {
                        if (EconomyManager.vault.has(player, money)) {
                            EconomyManager.vault.take(player, money)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                            World.createEnd(player)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                        }
                    }
                    "ManageMember" -> {
                        // As in the other branches, the inventory closes at once, so a second
                        // click can't charge again. The member GUI is opened from the async task
                        // after the member count is raised by one.
                        if (EconomyManager.vault.has(player, money)) {
                            EconomyManager.vault.take(player, money)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                            submit(async = true) {
                                // Raises the stored member number by one inside the async task,
                                // after the money has already been taken.
                                PixelPlayerWorld.database.setMemberNumber(player.uniqueId, PixelPlayerWorld.database.getMemberNumber(player.uniqueId) + 1)
                                ManageMemberGui(player).openManageMemberGui(1)
                            }
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-money")!!.replacePlaceholder(player).colored().replace("{1}", "$money"))
                            player.closeInventory()
                        }
                    }
                }
            }
        }
        // Point version of the branches above; has and take use the Int point price, and the
        // messages use the take-point and no-point lang keys.
        if (usePoint) {
            gui.onClick(Gui.getSlots("ConfirmGui.buttons.point")) {
                when (thing) {
                    "WorldCreate" -> {
                        if (EconomyManager.playerPoints.has(player, point)) {
                            EconomyManager.playerPoints.take(player, point)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                            World.createNormalWorld(player, seed)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                        }
                    }
                    "WorldEdit" -> {
                        if (EconomyManager.playerPoints.has(player, point)) {
                            EconomyManager.playerPoints.take(player, point)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                            submit(async = true) {
                                World.worldLevelUp(player)
                            }
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                        }
                    }
                    "WorldEditNether" -> {
                        if (EconomyManager.playerPoints.has(player, point)) {
                            EconomyManager.playerPoints.take(player, point)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                            World.createNether(player)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                        }
                    }
                    "WorldEditEnd" -> {
                        if (EconomyManager.playerPoints.has(player, point)) {
                            EconomyManager.playerPoints.take(player, point)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                            // The End is created only after the points have been taken and the
                            // page has closed.
                            World.createEnd(player)
                        } else {
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                        }
                    }
                    "ManageMember" -> {
                        // As with money, the inventory closes at once, and the async task opens
                        // the member GUI after raising the member count.
                        if (EconomyManager.playerPoints.has(player, point)) {
                            // Points are taken before the async task starts, so the member count
                            // rises only after a completed charge.
                            EconomyManager.playerPoints.take(player, point)
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.take-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                            submit(async = true) {
                                PixelPlayerWorld.database.setMemberNumber(player.uniqueId, PixelPlayerWorld.database.getMemberNumber(player.uniqueId) + 1)
                                ManageMemberGui(player).openManageMemberGui(1)
                            }
                        } else {
                            // When the player is short on points, the only effects are the message
                            // and the close; the member count is left unchanged.
                            player.sendMessage(PixelPlayerWorld.config.getString("lang.no-point")!!.replacePlaceholder(player).colored().replace("{1}", "$point"))
                            player.closeInventory()
                        }
                    }
                }
            }
        }

    }

}
