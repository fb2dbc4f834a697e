/*
 * Sets the given world's spawn point to the player's current location when run as a task.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.World
import org.bukkit.entity.Player

class SpawnWorldTask(private val world: World, private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        world.setSpawnLocation(player.location)
    }
}
