/*
 * Sends the player to the spawn of the first world that Bukkit.getWorlds() returns.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask

import org.bukkit.Bukkit
import org.bukkit.entity.Player

internal class TeleportToSpawnAfterDeleteNether(private val player: Player) : (EasyLibTask) -> Unit {

    override fun invoke(task: EasyLibTask) {
        player.teleport(Bukkit.getWorlds()[0].spawnLocation)
    }


}
