package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.task.EasyLibTask

import org.bukkit.entity.Player

/**
 * Sets the world's spawn to the player's current position, then confirms to the player.
 */
internal class SetSpawnLocationTask(private val world: org.bukkit.World, private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        // Uses the location at the moment the task runs, not when it was created.
        world.setSpawnLocation(player.location)
        player.sendMessage(
            PixelPlayerWorld.config.getString("lang.set-spawn-success")!!.replacePlaceholder(player).colored()
        )
    }


}
