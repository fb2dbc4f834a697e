package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.entity.Player

/**
 * Runs only when the player is standing in their own world or one of its nether and end worlds.
 */
class SetSpawnLocationTask(private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val database = PixelPlayerWorld.database
        val uuid = player.uniqueId
        val worldData = database.getWorldData(uuid)
        // A substring match, so the base world, its _nether world and its _the_end world all
        // count; throws without a record.
        if (player.world.name.contains(worldData!!.worldName)) {
            submit { SpawnWorldTask(player.world,player).invoke(this) }
        }
    }
}
