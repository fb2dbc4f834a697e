/*
 * Dispatches Redis pub/sub messages by type to teleport, chat, world-creation and world-load
 * actions. Each body is split on " ;;;;;; " into fields whose first is a player UUID. A message
 * with too few fields or an unparsable UUID is dropped silently. Teleport, CreateWorld and
 * LoadWorld act only when their server field equals the "Server" config value. Teleport hands the
 * location to OnPlayerJoin.add so that the player's next spawn on this server uses it.
 */
package com.valtaren.template.reids

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.listen.OnPlayerJoin
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.world.World
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import redis.clients.jedis.JedisPubSub
import java.util.UUID

class RedisListener : JedisPubSub() {

    override fun onMessage(channel: String, message: String) {

        val redisMessage: RedisMessage = RedisMessage.deserialize(message)

        // Fields are the UUID, a serialized location and the target server.
        if (redisMessage.type == "Teleport") {
            val args = redisMessage.message.split(" ;;;;;; ").toTypedArray()
            if (args.size < 3) return
            val uuid = parseUuid(args[0]) ?: return
            val server = args[2]
            if (server == PixelPlayerWorld.config.getString("Server")) {
                // A location with fewer than four comma parts or a non-numeric coordinate throws
                // here and drops the message; for example, "1.5,64,2" has no world part and fails
                // at index 3.
                val location = try {
                    Utils.deserializeLocation(args[1])
                } catch (e: IndexOutOfBoundsException) {
                    return
                } catch (e: NumberFormatException) {
                    return
                }
                OnPlayerJoin.add(uuid, location)
            }
        }

        // Fields are the UUID and a destination server. There is no server check, so any server
        // where the player is online asks TeleportAPI to connect them there.
        if (redisMessage.type == "RequestTeleport") {
            val args = redisMessage.message.split(" ;;;;;; ").toTypedArray()
            if (args.size < 2) return
            val uuid = parseUuid(args[0]) ?: return
            val server = args[1]
            val player = Bukkit.getOfflinePlayer(uuid)
            if (player.isOnline) {
                TeleportAPI.Factory.teleportAPI!!.connect(player.player, server)
            }
        }

        // Only the second field is sent; text after a further separator is ignored.
        if (redisMessage.type == "MessageToPlayer") {
            val args = redisMessage.message.split(" ;;;;;; ").toTypedArray()
            if (args.size < 2) return
            val uuid = parseUuid(args[0]) ?: return
            val messages = args[1]
            val player = Bukkit.getOfflinePlayer(uuid)
            if (player.isOnline) {
                player.player!!.sendMessage(messages)
            }
        }

        if (redisMessage.type == "CreateWorld") {
            var seed: Long? = null
            // Fields are the UUID, the server, the player's name and an optional seed. A seed that
            // is present but not numeric drops the whole message. The name is the one sent, since
            // a player who never joined this server has none here.
            val args = redisMessage.message.split(" ;;;;;; ").toTypedArray()
            if (args.size < 3) return
            val uuid = parseUuid(args[0]) ?: return
            val server = args[1]
            val player = object : OfflinePlayer by Bukkit.getOfflinePlayer(uuid) {
                override fun getName() = args[2]
            }
            // Exactly four fields reads a seed; five or more leave the seed null.
            if (args.size == 4) {
                seed = args[3].toLongOrNull() ?: return
            }
            if (server == PixelPlayerWorld.config.getString("Server")) {
                World.createListenNormalWorld(player, seed)
            }
        }

        if (redisMessage.type == "LoadWorld") {
            val args = redisMessage.message.split(" ;;;;;; ").toTypedArray()
            if (args.size < 3) return
            val uuid = parseUuid(args[0]) ?: return
            val server = args[1]
            val world = args[2]
            val player = Bukkit.getOfflinePlayer(uuid)
            // The database lookup runs asynchronously. A world with no stored data is skipped, and
            // the server check happens only after the lookup.
            submit(async = true) {
                val data = PixelPlayerWorld.database.getWorldData(world) ?: return@submit
                val level = data.level
                if (server == PixelPlayerWorld.config.getString("Server")) {
                    World.loadWorld(player, world, level)
                }
            }
        }

    }

    /**
     * Returns null instead of throwing, so the callers can drop a malformed message.
     */
    private fun parseUuid(value: String): UUID? {
        return try {
            UUID.fromString(value)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
