/*
 * Sends players between servers and asks other servers to teleport, create or load worlds for
 * them. A server switch goes as a BungeeCord "Connect" plugin message through the player's own
 * connection. Every other request is a RedisMessage made of a type name and a payload whose fields
 * are joined by " ;;;;;; ", pushed through PixelPlayerWorld.instance. The constructor registers
 * the outgoing channel, which connect needs before it can send anything.
 */
package com.valtaren.template.impl

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.listen.OnPlayerJoin
import com.valtaren.template.reids.RedisMessage
import com.valtaren.template.reids.Utils
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

class TeleportAPIImpl : TeleportAPI {
    init {
        // The check keeps a second instance from registering the same channel again.
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(PixelPlayerWorld.instance, "BungeeCord")) {
            Bukkit.getMessenger().registerOutgoingPluginChannel(PixelPlayerWorld.instance, "BungeeCord")
        }
    }
    override fun teleport(player: Player?, server: String?, location: Location?) {
        // The switch is requested first; the Redis payload then carries the UUID, the serialized
        // location and the target server, in that order.
        connect(player, server)
        val message = RedisMessage("Teleport", "${player!!.uniqueId} ;;;;;; ${Utils.serializeLocation(location!!)} ;;;;;; $server")
        PixelPlayerWorld.instance.push(message)
    }

    override fun teleport(player: Player?, serverName: String?, world: String?, x: Double, y: Double, z: Double) {
        // The world is named as it is, since it may be loaded only on the target server.
        connect(player, serverName)
        PixelPlayerWorld.instance.push(RedisMessage("Teleport", "${player!!.uniqueId} ;;;;;; $x,$y,$z,$world ;;;;;; $serverName"))
    }

    override fun requestTeleport(player: OfflinePlayer?, server: String?, location: Location?) {
        // Only the UUID and the server are sent; the location is kept locally in OnPlayerJoin,
        // keyed by UUID, instead of going into the payload.
        val message = RedisMessage("RequestTeleport", "${player!!.uniqueId} ;;;;;; $server")
        PixelPlayerWorld.instance.push(message)
        OnPlayerJoin.add(player.uniqueId, location!!)
    }

    override fun createWorld(player: Player?, server: String?, seed: Long?) {
        // The name goes along because the target server may not know the player yet. Without a seed
        // three fields are sent; with one, it is appended as a fourth.
        if (seed == null) {
            val message = RedisMessage("CreateWorld", "${player!!.uniqueId} ;;;;;; $server ;;;;;; ${player.name}")
            PixelPlayerWorld.instance.push(message)
        } else {
            val message = RedisMessage("CreateWorld", "${player!!.uniqueId} ;;;;;; $server ;;;;;; ${player.name} ;;;;;; $seed")
            PixelPlayerWorld.instance.push(message)
        }
    }

    override fun loadWorld(player: Player?, server: String?, world: String?) {
        val message = RedisMessage("LoadWorld", "${player!!.uniqueId} ;;;;;; $server ;;;;;; $world")
        PixelPlayerWorld.instance.push(message)
    }

    override fun connect(player: Player?, server: String?) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val out = DataOutputStream(byteArrayOutputStream)

        try {
            // writeUTF puts each string's two-byte length before it, which is the framing
            // BungeeCord reads: subchannel first, then server name.
            out.writeUTF("Connect")
            out.writeUTF(server!!)
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

        player!!.sendPluginMessage(PixelPlayerWorld.instance, "BungeeCord", byteArrayOutputStream.toByteArray())
    }

    override fun messageToPlayer(player: OfflinePlayer?, message: String?) {
        // A null message is put into the payload as the text null rather than rejected; only a
        // null player fails here.
        PixelPlayerWorld.instance.push(RedisMessage("MessageToPlayer", "${player!!.uniqueId} ;;;;;; $message"))
    }
}
