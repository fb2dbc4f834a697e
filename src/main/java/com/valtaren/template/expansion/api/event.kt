/*
 * Pass-through accessors that let extensions read world records; each forwards its arguments
 * unchanged to the plugin database.
 */
package com.valtaren.template.expansion.api

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import org.jetbrains.annotations.NotNull
import org.bukkit.entity.Player

object event {
    fun getWorldList(number:Int, start:Int,@NotNull  player: Player): List<WorldData> {
        return PixelPlayerWorld.database.getWorldList(number, start ,player)
    }
    fun getPlayerJoinedWorldList(@NotNull player: Player): List<WorldData>{
        return PixelPlayerWorld.database.getPlayerJoinedWorldList(player)
    }
    /**
     * Looks up the player's own world by UUID, the same lookup menu uses to choose a GUI.
     */
    fun getworldtype(@NotNull player: Player): WorldData?{
       return PixelPlayerWorld.database.getWorldData(player.uniqueId)
    }
}
