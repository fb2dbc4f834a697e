package com.valtaren.template.api

import org.bukkit.Location
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

/**
 * Moves players and worlds between the servers of a Bungee network, for this plug-in, other plug-ins
 * and expansions.
 */
interface TeleportAPI {
    fun teleport(player: Player?, server: String?, location: Location?)

    fun teleport(player: Player?, serverName: String?, world: String?, x: Double, y: Double, z: Double)

    fun requestTeleport(player: OfflinePlayer?, server: String?, location: Location?)

    fun createWorld(player: Player?, server: String?, seed: Long?)

    fun loadWorld(player: Player?, server: String?, world: String?)

    fun connect(player: Player?, server: String?)

    fun messageToPlayer(player: OfflinePlayer?, message: String?)

    /**
     * Holds the one instance, set when the plug-in is enabled in Bungee mode.
     */
    object Factory {
        var teleportAPI: TeleportAPI? = null
    }
}
