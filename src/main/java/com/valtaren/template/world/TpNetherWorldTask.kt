/*
 * Teleports the player to their nether world's spawn, loading or creating it first when not
 * loaded; only then is it built by World.buildNetherWorldCreator from the overworld's seed and
 * given the border for the stored level, no spawn in memory and World.setGamerule. The roof check
 * runs on every call.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player

class TpNetherWorldTask(private val worldData : WorldData , private val seed : Long , private val level : Int ,private val player : Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        var nether = Bukkit.getWorld(worldData.worldName + "_nether")
        if (nether == null) {
            nether = Bukkit.createWorld(World.buildNetherWorldCreator(worldData.worldName, seed))!!
            nether.worldBorder.size = PixelPlayerWorld.config.getDouble("Worldlevel.$level")
            nether.keepSpawnInMemory = false
            World.setGamerule(nether)
        }
        // Spawn too close to the nether roof: move it down and clear room to stand on soul sand
        if (nether.spawnLocation.y >= 124.0) {
            // A spawn at y 127.0 becomes y 123.0; x and z stay.
            nether.setSpawnLocation(nether.spawnLocation.apply { y = 123.0 })
            // Air fills y 123 to 125 and soul sand goes at 122.
            nether.getBlockAt(nether.spawnLocation).type = Material.AIR
            nether.getBlockAt(nether.spawnLocation.clone().add(0.0, 1.0, 0.0)).type = Material.AIR
            nether.getBlockAt(nether.spawnLocation.clone().add(0.0, 2.0, 0.0)).type = Material.AIR
            nether.getBlockAt(nether.spawnLocation.clone().add(0.0, -1.0, 0.0)).type = Material.SOUL_SAND
        }
        player.teleport(nether.spawnLocation)
    }
}
