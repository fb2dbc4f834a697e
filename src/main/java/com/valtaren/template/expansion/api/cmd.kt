/*
 * Callback contract that receives the player running a registered subcommand.
 */
package com.valtaren.template.expansion.api

import org.jetbrains.annotations.NotNull
import org.bukkit.entity.Player

interface cmd {
    fun main(@NotNull player: Player)
}
