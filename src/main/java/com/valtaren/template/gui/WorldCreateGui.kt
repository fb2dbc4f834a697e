/*
 * Builds and handles the world-creation page, which has configured create and seed buttons plus
 * any other configured buttons. The page shows the creation price, with a seed surcharge when a
 * seed is given. A seed click closes the page, prompts the player and hands them to ListenChat
 * tagged "seed". A create click recomputes the price and moves on to MultiServerGui or ConfirmGui,
 * depending on PixelPlayerWorld.isMultiServer. Clicks on any other configured button run that
 * button's commands from the console.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.listen.ListenChat
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

object WorldCreateGui {

    /**
     * The create lore takes {1} as the money price and {2} as the point price. The seed lore takes
     * {1} as the seed or the random-seed text, {2} as the money surcharge and {3} as the point
     * surcharge.
     */
    private fun buildWorldCreateGui(player: Player, seed: Long? = null): Basic {
        val config = PixelPlayerWorld.Config
        val rows = config.getInt("WorldCreateGui.size")
        val title = config.getString("WorldCreateGui.title")!!
        var gui = Basic(player, title.replacePlaceholder(player).colored())
        gui.rows(rows)
        gui = Gui.fillInventory(gui, "WorldCreateGui", player)


        val slotsCreate = Gui.getSlots("WorldCreateGui.buttons.create")
        val nameCreate = config.getString("WorldCreateGui.buttons.create.name")!!.replacePlaceholder(player).colored()
        val loreCreate = config.getStringList("WorldCreateGui.buttons.create.lore").replacePlaceholder(player).colored()
            .toMutableList()
        val amountCreate = config.getInt("WorldCreateGui.buttons.create.amount")
        val cMDCreate = config.getInt("WorldCreateGui.buttons.create.custom-model-data")
        val materialCreate = config.getString("WorldCreateGui.buttons.create.material")

        val slotsSeed = Gui.getSlots("WorldCreateGui.buttons.seed")
        val nameSeed = config.getString("WorldCreateGui.buttons.seed.name")!!.replacePlaceholder(player).colored()
        val loreSeed = config.getStringList("WorldCreateGui.buttons.seed.lore").replacePlaceholder(player).colored()
            .toMutableList()
        val amountSeed = config.getInt("WorldCreateGui.buttons.seed.amount")
        val cMDSeed = config.getInt("WorldCreateGui.buttons.seed.custom-model-data")
        val materialSeed = config.getString("WorldCreateGui.buttons.seed.material")


        // A value of -1 disables that charge; these Int readings are only used for display.
        var money = config.getInt("CreateWorldMoney")
        var point = config.getInt("CreateWorldPoint")
        val moneyseed = config.getInt("CreateWorldSeedMoney")
        val pointseed = config.getInt("CreateWorldSeedPoint")

        // Example: with CreateWorldMoney 100, CreateWorldSeedMoney 50 and a seed given, the create
        // lore shows 150. A CreateWorldPoint of -1 stays -1.
        if (seed != null) {
            // A charge that is off (-1) gets no seed surcharge, as on the create button.
            if (money != -1) money += moneyseed
            if (point != -1) point += pointseed
            for (i in loreSeed.indices) {
                loreSeed[i] = loreSeed[i].replace("{1}", seed.toString())
            }
        } else {
            for (i in loreSeed.indices) {
                // Without a seed, the lang.RandomSeed text is shown; the !! throws if that key is
                // absent.
                loreSeed[i] = loreSeed[i].replace("{1}", PixelPlayerWorld.Config.getString("lang.RandomSeed")!!)
            }
        }

        for (i in loreCreate.indices) {
            loreCreate[i] = loreCreate[i].replace("{1}", money.toString())
            loreCreate[i] = loreCreate[i].replace("{2}", point.toString())
        }
        // The surcharge figures appear on the seed button whether or not a seed is set.
        for (i in loreSeed.indices) {
            loreSeed[i] = loreSeed[i].replace("{2}", moneyseed.toString())
            loreSeed[i] = loreSeed[i].replace("{3}", pointseed.toString())
        }

        // The material name must match a Bukkit Material name; getMaterial returns null otherwise,
        // so the !! throws.
        val itemCreate = ItemStack(Material.getMaterial(materialCreate!!)!!)
        val itemCreateMeta = itemCreate.itemMeta!!
        itemCreateMeta.lore = loreCreate
        itemCreateMeta.setDisplayName(nameCreate)
        itemCreateMeta.setCustomModelData(cMDCreate)
        itemCreate.itemMeta = itemCreateMeta
        itemCreate.amount = amountCreate
        // One item is built and then placed in every slot configured for the button.
        for (number in slotsCreate) {
            gui.set(number, itemCreate)
        }


        val itemSeed = ItemStack(Material.getMaterial(materialSeed!!)!!)
        val itemSeedMeta = itemSeed.itemMeta!!
        itemSeedMeta.lore = loreSeed
        itemSeedMeta.setDisplayName(nameSeed)
        itemSeedMeta.setCustomModelData(cMDSeed)
        itemSeed.itemMeta = itemSeedMeta
        itemSeed.amount = amountSeed
        for (number in slotsSeed) {
            gui.set(number, itemSeed)
        }

        return gui
    }

    /**
     * 打开创建世界页面
     *
     * @param player 玩家
     * @param seed 自定义种子 (null 为随机种子)
     */
    fun openWorldCreateGui(player: Player, seed: Long? = null) {
        val gui = buildWorldCreateGui(player, seed)
        gui.onClick {
            it.isCancelled = true
            val buttonList = PixelPlayerWorld.Config.getConfigurationSection("WorldCreateGui.buttons")!!.getKeys(false)
            // 点击位置不属于任何按钮时的占位值
            var buttonType = "可是雪啊飘进双眼"
            // The loop does not stop at a match, so when buttons share a slot, the last key in
            // iteration order wins.
            for (button in buttonList) {
                val slotlist = Gui.getSlots("WorldCreateGui.buttons.$button")
                if (slotlist.contains(it.rawSlot)) {
                    buttonType = button
                }
            }
            when (buttonType) {
                "可是雪啊飘进双眼" -> return@onClick
                "seed" -> {
                    // The seed prompt is built from the lang.system prefix followed by lang.seed.
                    player.closeInventory()
                    player.sendMessage(((PixelPlayerWorld.Config.getString("lang.system")!!.replacePlaceholder(player)) + (PixelPlayerWorld.Config.getString(
                        "lang.seed"
                    )!!.replacePlaceholder(player))).colored())
                    // Returning here skips the generic command dispatch below.
                    ListenChat.add(player, "seed")
                    return@onClick
                }
                "create" -> {
                    // The flags tell the confirmation pages whether money or points are charged at
                    // all.
                    var bmoney = true
                    var bpoint = true
                    if (PixelPlayerWorld.Config.getInt("CreateWorldMoney") == -1) {
                        bmoney = false
                    }
                    if (PixelPlayerWorld.Config.getInt("CreateWorldPoint") == -1) {
                        bpoint = false
                    }
                    // Money is re-read as a Double for the confirmation pages. With a seed, the
                    // surcharge is added only to charges that are enabled, matching the lore.
                    var money = PixelPlayerWorld.Config.getDouble("CreateWorldMoney")
                    var point = PixelPlayerWorld.Config.getInt("CreateWorldPoint")

                    if (seed != null && bmoney) {
                        money = PixelPlayerWorld.Config.getDouble("CreateWorldMoney") + PixelPlayerWorld.Config.getDouble("CreateWorldSeedMoney")
                    }
                    if (seed != null && bpoint) {
                        point = PixelPlayerWorld.Config.getInt("CreateWorldPoint") + PixelPlayerWorld.Config.getInt("CreateWorldSeedPoint")
                    }
                    // In multi-server mode, the player picks a server before confirming; otherwise
                    // they confirm directly with the "WorldCreate" type.
                    if (PixelPlayerWorld.isMultiServer) {
                        MultiServerGui().open(player, money, point, bmoney, bpoint, seed)
                    } else {
                        ConfirmGui.openConfirmGui(player, money, point, bmoney, bpoint, "WorldCreate", seed)
                    }

                    return@onClick
                }
            }
            // Only button keys other than seed and create reach this point, so those two never
            // have their configured commands run.
            val commands = PixelPlayerWorld.Config.getStringList("WorldCreateGui.buttons.$buttonType.commands")
            for (command in commands) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
            }
        }
        // The page is opened only after the click handler has been registered.
        gui.openAsync()
    }

}
