/*
 * Teleports the player to their end world's spawn, loading or creating it first when not loaded;
 * only then is it built by World.buildEndWorldCreator from the overworld's seed and given the
 * border for the stored level, no spawn in memory and World.setGamerule.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class TpEndWorldTask(private val worldData: WorldData,private val seed : Long , private val level : Int ,private val player : Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        var end = Bukkit.getWorld(worldData.worldName + "_the_end")
        if (end == null) {
            end = Bukkit.createWorld(World.buildEndWorldCreator(worldData.worldName, seed))!!
            end.worldBorder.size = PixelPlayerWorld.config.getDouble("Worldlevel.$level")
            end.keepSpawnInMemory = false
            World.setGamerule(end)
        }
        player.teleport(end.spawnLocation)
    }
}
