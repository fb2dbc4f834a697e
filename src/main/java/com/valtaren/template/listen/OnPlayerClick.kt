/*
 * Enforces who may be in each player's world. On join and on each world change the player's new
 * world is recounted and checked against its access record. The player is then either sent to the
 * main world's spawn with a message, or given survival as a member or adventure as a visitor.
 * Records come from the three maps outside Bungee mode and from Redis in it. A world with no
 * record leaves the player in the server's default game mode, and interactions there are not
 * restricted.
 */
package com.valtaren.template.listen

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.OfflinePlayer
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

/**
 * Who may enter each player's world, by world name: the members with the owner last, the banned
 * players and the mode (anyone, members or nobody). In Bungee mode the same record comes from Redis.
 */
object OnPlayerClick : Listener {

    /**
     * Keyed by overworld name; the owner must be the last entry, since the nobody mode lets in
     * only the last member.
     */
    val map = ConcurrentHashMap<String, MutableList<OfflinePlayer>>()
    val banMap = ConcurrentHashMap<String, List<OfflinePlayer>>()
    /**
     * Outside Bungee mode a world missing here has no record at all, even when map or banMap hold
     * entries for it.
     */
    val stateMap = ConcurrentHashMap<String, String>()

    private class Access(val members: List<String>, val bans: List<String>, val state: String)

    /** A player's world and its nether and end share the overworld's record. */
    private fun baseName(world: World) = world.name.removeSuffix("_nether").removeSuffix("_the_end")

    private fun access(worldName: String): Access? {
        if (!PixelPlayerWorld.isBungee) {
            val state = stateMap[worldName] ?: return null
            return Access(
                map[worldName].orEmpty().map { it.uniqueId.toString() },
                banMap[worldName].orEmpty().map { it.uniqueId.toString() },
                state
            )
        }
        // The Redis record splits into members, bans and mode; fewer than three parts counts as no
        // record.
        val parts = (RedisManager.get(worldName) ?: return null).split(",,,")
        if (parts.size < 3) return null
        // Each entry ends with the full-width comma, so "a，b，" splits into a, b and a blank piece,
        // which is dropped.
        val uuids = { text: String -> text.split("，").filter { it.isNotBlank() } }
        return Access(uuids(parts[0]), uuids(parts[1]), parts[2])
    }

    private fun enter(player: Player) {
        val world = player.world
        countPlayers(world)
        // With no record, as in the main world, the player gets the server's default game mode and
        // is not checked.
        val access = access(baseName(world)) ?: return run { player.gameMode = Bukkit.getDefaultGameMode() }
        val uuid = player.uniqueId.toString()
        // A ban is checked first, so it wins even over membership; under nobody only the owner,
        // the last member, gets in.
        val refused = when {
            uuid in access.bans -> "lang.banned"
            access.state == "members" && uuid !in access.members -> "lang.members-only"
            access.state == "nobody" && uuid != access.members.lastOrNull() -> "lang.nobody"
            else -> null
        }
        if (refused != null) {
            player.sendMessage(PixelPlayerWorld.config.getString(refused)!!.replacePlaceholder(player).colored())
            // Index 0 is the server's main world, where refused players land.
            player.teleport(Bukkit.getWorlds()[0].spawnLocation)
            return
        }
        player.gameMode = if (uuid in access.members) GameMode.SURVIVAL else GameMode.ADVENTURE
    }

    /** Keeps the world record's online count to the players in that world. */
    private fun countPlayers(world: World) {
        // Runs async because the database read and write block.
        submit(async = true) {
            val worldData = PixelPlayerWorld.database.getWorldData(world.name) ?: return@submit
            worldData.onlinePlayerNumber = world.players.size
            PixelPlayerWorld.database.setWorldData(worldData)
        }
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) = enter(event.player)

    @EventHandler
    fun onChangedWorld(event: PlayerChangedWorldEvent) {
        // The world left is recounted as well as the one entered.
        countPlayers(event.from)
        enter(event.player)
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) = countPlayers(event.player.world)

    /** Visitors may not use the blocks of a player's world. */
    @EventHandler
    fun onInteract(event: PlayerInteractEvent) {
        // Worlds with no record, such as the main world, leave interaction alone.
        val access = access(baseName(event.player.world)) ?: return
        if (event.player.uniqueId.toString() !in access.members) {
            event.isCancelled = true
        }
    }
}
