package com.valtaren.template.expansion.api

import com.valtaren.template.shadow.easylib.module.command.command
import org.jetbrains.annotations.NotNull
import org.bukkit.entity.Player

object command {
    fun command(@NotNull command: String,@NotNull introduce: String, main: cmd) {
       val cmd = command<Player>(command) {
            permission = "ppw.use"
            description = introduce
            exec {
                main.main(player)
            }
        }
        // Each call appends, then rebuilds and re-registers /ppw with every subcommand added so
        // far.
        list_command.add(cmd)
        cmd_reg()
    }
    fun cmd_reg(){
        command<Player>("ppw") {
            permission = "ppw.use"
            description = "PixelPlayerWorld主命令"
            exec {}
            for (cmd in list_command){
                sub(cmd)
            }

        }.register()
    }
}
