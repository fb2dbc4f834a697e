/*
 * Callback run once a normal world is built. It asks the teleport API to send the player to the
 * world's spawn on the server named by the Server config key. It then sends the success message
 * with placeholders filled and colours applied. The API must already be set, or the !! throws.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import org.bukkit.OfflinePlayer

class WorldCreateListenNormalWorldAction(private val player: OfflinePlayer) : (org.bukkit.World) -> Unit {
    override fun invoke(world: org.bukkit.World) {
        TeleportAPI.Factory.teleportAPI!!.requestTeleport(
            player,
            PixelPlayerWorld.config.getString("Server"),
            world.spawnLocation
        )

        TeleportAPI.Factory.teleportAPI!!.messageToPlayer(
            player,
            PixelPlayerWorld.config.getString("lang.world-create-success")!!
                .replacePlaceholder(player).colored()
        )
    }
}
