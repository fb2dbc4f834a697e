package com.valtaren.template.expansion.api

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import org.jetbrains.annotations.NotNull
import org.bukkit.entity.Player

object event {
    fun getWorldList(number:Int, start:Int,@NotNull  player: Player): List<WorldData> {
        // The !! throws NullPointerException when the database returns null, so callers get a list
        // or an exception.
        val worldDataList = PixelPlayerWorld.database.getWorldList(number, start ,player)!!
        return worldDataList
    }
    fun getPlayerJoinedWorldList(@NotNull player: Player): List<WorldData>{
        val PlayerJoinedworldDataList = PixelPlayerWorld.database.getPlayerJoinedWorldList(player)!!
        return PlayerJoinedworldDataList
    }
    /**
     * Returns null when the player has no world data, unlike the list getters above.
     */
    fun getworldtype(@NotNull player: Player): WorldData?{
       return PixelPlayerWorld.database.getWorldData(player.uniqueId)
    }
}
