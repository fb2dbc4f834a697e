/*
 * Adds an end to a player's world. It reads the player's record, schedules the end-creation task
 * with it, and then stores the end flag as true.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.entity.Player

class WorldCreateEndAction(private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val worldData =
            PixelPlayerWorld.database.getWorldData(player.uniqueId)
        submit(task = WorldCreateEndTask(worldData, player))
        PixelPlayerWorld.database.setisCreateEnd(player.uniqueId, true)
    }
}
