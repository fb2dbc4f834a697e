package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask

import org.bukkit.entity.Player

/**
 * Runs only when the player is standing in their own world or one of its nether and end worlds.
 * Sets the world's spawn to the player's current position, then confirms to the player.
 */
internal class SetSpawnLocationTask(private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val database = PixelPlayerWorld.database
        val uuid = player.uniqueId
        val worldData = database.getWorldData(uuid)
        // A substring match, so the base world, its _nether world and its _the_end world all
        // count; throws without a record.
        if (player.world.name.contains(worldData!!.worldName)) {
            submit {
                // Uses the location at the moment the task runs, not when it was created.
                SpawnWorldTask(player.world,player).invoke(this)
                player.sendMessage(
                    PixelPlayerWorld.config.getString("lang.set-spawn-success")!!.replacePlaceholder(player).colored()
                )
            }
        }
    }


}
