/*
 * Defines the built-in player-only subcommands and the registry that exposes them under the "ppw"
 * root command. All of them require the ppw.use permission. Extension callbacks are wrapped as
 * further subcommands and appended to the shared list_command. After each append, the root command
 * is rebuilt from that list.
 */
package com.valtaren.template.expansion.api

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.gui.WorldCreateGui
import com.valtaren.template.gui.WorldListGui
import com.valtaren.template.shadow.easylib.module.command.command
import com.valtaren.template.shadow.easylib.module.utils.submit
import org.bukkit.Bukkit
import org.jetbrains.annotations.NotNull
import org.bukkit.entity.Player

val restart = command<Player>("restart") {
    permission = "ppw.use"
    description = "重置世界"
    exec {
        WorldCreateGui.openWorldCreateGui(player, null)
    }
}
val info = command<Player>("info") {
    permission = "ppw.use"
    description = "关于PixelPlayerWorld的信息"
    exec {
        sender.sendMessage("§aPixelPlayerWorld §f3.0.0")
        sender.sendMessage("§aPixelPlayerWorld §f开发者名单：")
        sender.sendMessage("§aDevOne §fPixelPlayerWorld主体开发")
        sender.sendMessage("§aDevTwo §fPixelPlayerWorld扩展系统开发")
        sender.sendMessage("§a特别鸣谢 §fDevThree 为插件开发提供了大量思路")
    }
}
val back = command<Player>("back") {
    permission = "ppw.use"
    description = "返回主世界"
    exec {
      // When the Worldname config key is missing, nothing happens and no message is sent.
      val worldName = PixelPlayerWorld.config.getString("Worldname")
        if (worldName != null) {
            val world = Bukkit.getWorld(worldName)
            if (world != null)
            player.teleport(world.spawnLocation)
            else player.sendMessage("无法查询世界 $worldName")
        }
    }
}
val menu = command<Player>("menu") {
    permission = "ppw.use"
    description = "打开箱子菜单"
    exec {
        // The database lookup runs asynchronously. A player with no world record gets the creation
        // GUI, and any other player gets page 1 of the world list.
        submit(async = true) {
            val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)
            if (worldData == null) {
                WorldCreateGui.openWorldCreateGui(player, null)
            } else {
                WorldListGui(player).openWorldListGui(false, 1)
            }
        }
    }
}
/**
 * Shared state read by cmd_reg. It starts with the four built-ins in this order, and extension
 * commands go after them.
 */
val list_command = mutableListOf(restart,menu,info,back)

object command {
    fun command(@NotNull command: String,@NotNull introduce: String, main: cmd) {
       val cmd = command<Player>(command) {
            permission = "ppw.use"
            description = introduce
            exec {
                main.main(player)
            }
        }
        // The new command must be in the list before cmd_reg runs, or the rebuilt root would not
        // include it.
        list_command.add(cmd)
        cmd_reg()
    }
    fun cmd_reg(){
        command<Player>("ppw") {
            permission = "ppw.use"
            description = "PixelPlayerWorld主命令"
            // The root's own exec does nothing, so only its subcommands act.
            exec {}
            for (cmd in list_command){
                sub(cmd)
            }

        }.register()
    }
}
