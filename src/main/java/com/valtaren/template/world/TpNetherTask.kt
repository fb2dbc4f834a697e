/*
 * Looks up the player's world record and their overworld's seed, then schedules TpNetherWorldTask
 * to get or create the nether with that seed and level; a missing record or unloaded overworld
 * throws.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class TpNetherTask(private val player : Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val database = PixelPlayerWorld.database
        val uuid = player.uniqueId
        val worldData = database.getWorldData(uuid)
        val world = Bukkit.getWorld(worldData!!.worldName)
        val seed = world!!.seed
        val level = worldData.level
        submit { TpNetherWorldTask(worldData,seed,level,player).invoke(this) }

    }
}
