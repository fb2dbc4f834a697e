/*
 * Loads a player's overworld, applies the border size for its level and the gamerules, and then
 * moves the player there. Online players are handled directly. Offline players get a message or a
 * teleport request through the teleport API only in Bungee mode.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.shadow.easylib.task.EasyLibTask

import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer

internal class LoadWorldTask(
    private val offlinePlayer: OfflinePlayer,
    private val worldName: String,
    private val level: Int,
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val world = Bukkit.createWorld(World.buildNormalWorldCreator(offlinePlayer, worldName))
        if (world == null) {
            if (offlinePlayer.isOnline) {
                offlinePlayer.player!!.sendMessage("世界文件没被成功加载,是否已损坏？")
            } else if (!offlinePlayer.isOnline && PixelPlayerWorld.isBungee) {
                // The player is on another server, so the message goes through the teleport API.
                TeleportAPI.Factory.teleportAPI!!.messageToPlayer(offlinePlayer, "世界文件没被成功加载,是否已损坏？")
            }
        } else {
            world.keepSpawnInMemory = false
            // getDouble returns 0.0 when the Worldlevel entry for this level is missing.
            world.worldBorder.setSize(PixelPlayerWorld.config.getDouble("Worldlevel.${level}"))
            World.setGamerule(world)
            if (offlinePlayer.isOnline) {
                offlinePlayer.player!!.teleport(world.spawnLocation)
            } else if (PixelPlayerWorld.isBungee) {
                // Asks the teleport API to move the player from another server to this world's
                // spawn, using the Server value from the config.
                TeleportAPI.Factory.teleportAPI!!.requestTeleport(
                    offlinePlayer,
                    PixelPlayerWorld.config.getString("Server"),
                    world.spawnLocation
                )
            }
        }
    }


}
