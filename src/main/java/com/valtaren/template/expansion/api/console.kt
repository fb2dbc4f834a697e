/*
 * Sends a message to the server console behind the plugin's colored prefix.
 */
package com.valtaren.template.expansion.api

import org.jetbrains.annotations.NotNull
import org.bukkit.Bukkit

object console {
    fun Message(@NotNull msg:String){
        Bukkit.getConsoleSender().sendMessage("§aPixelPlayerWorld§f $msg")
    }
}
