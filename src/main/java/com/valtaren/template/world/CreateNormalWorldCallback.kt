/*
 * Runs with a finished overworld: it teleports the player to its spawn, then sends the
 * world-create-success text with the player's placeholders replaced.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored

import org.bukkit.entity.Player

internal class CreateNormalWorldCallback(private val player: Player) : (org.bukkit.World) -> Unit {
    override fun invoke(world: org.bukkit.World) {
        player.teleport(world.spawnLocation)
        player.sendMessage(
            PixelPlayerWorld.config.getString("lang.world-create-success")!!.replacePlaceholder(player).colored()
        )
    }

}
