/*
 * Builds a server-choice inventory from configuration and wires its clicks. A click on any
 * configured button slot runs that button's commands from the console. Buttons keyed 1 up to the
 * length of the MultiServer list also open the confirmation page for that numbered server, passing
 * on the price, charge flags and seed chosen earlier.
 */
package com.valtaren.template.gui

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.colored
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * 多服务器选择页面
 *
 * 点击按钮执行其配置的命令。
 * 编号按钮 (1..MultiServer 列表长度) 打开对应分服的确认页面。
 */
class MultiServerGui {

    private fun build(player: Player): Basic {
        val config = PixelPlayerWorld.Config
        val rows = config.getInt("MultiServerGui.size")
        val title = config.getString("MultiServerGui.title")!!
        // Placeholders are resolved for the viewing player before colour codes are translated.
        var gui = Basic(player, title.replacePlaceholder(player).colored())
        gui.rows(rows)
        gui = Gui.fillInventory(gui, "MultiServerGui", player)
        return gui
    }

    fun open(player: Player, money: Double, point: Int, useMoney: Boolean, usePoint: Boolean, seed: Long?) {
        val gui = build(player)
        gui.openAsync()
        val config = PixelPlayerWorld.Config
        val serverList = config.getStringList("MultiServer")
        gui.onClick {
            it.isCancelled = true
            // The slot-to-button map is rebuilt from the config on every click. A slot listed
            // under two buttons maps to whichever key is iterated last.
            val buttonList = PixelPlayerWorld.Config.getConfigurationSection("MultiServerGui.buttons")!!.getKeys(false)
            val map = HashMap<Int, String>()
            for (button in buttonList) {
                for (number in Gui.getSlots("MultiServerGui.buttons.$button")) {
                    map[number] = button
                }
            }
            if (map.containsKey(it.rawSlot)) {
                val commands = PixelPlayerWorld.Config.getStringList("MultiServerGui.buttons.${map[it.rawSlot]}.commands")
                if (commands.isNotEmpty()) {
                    for (command in commands) {
                        // Commands run as the console sender, after player placeholders are
                        // resolved.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replacePlaceholder(player))
                    }

                }
            }
        }

        // 编号按钮对应 MultiServer 列表中的分服序号
        for (i in 1..serverList.size) {
            // With three entries in MultiServer, keys "1", "2" and "3" get handlers passing i =
            // 1..3. An empty list gives the range 1..0, which registers nothing.
            gui.onClick(Gui.getSlots("MultiServerGui.buttons.$i")) {
                ConfirmGui.openMultiConfirm(player, money, point, useMoney, usePoint, i, seed)
            }
        }
    }

}
