/*
 * Checks the access rules in Bungee mode, where OnPlayerClick reads each world's record from Redis
 * instead of its maps. The class empties ppw_world on a local MariaDB, boots with isBungee and the
 * mysql database, and creates one world. Each test writes that world's record straight into Redis
 * with record. Players enter by teleporting to the main world and back, so each attempt fires a
 * world change and runs the check.
 */
package com.valtaren.template.access

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer.join
import com.valtaren.template.TestServer.line
import com.valtaren.template.TestServer.start
import com.valtaren.template.listen.OnPlayerJoin
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.module.utils.colored
import java.sql.DriverManager
import org.bukkit.Bukkit
import org.bukkit.GameMode.ADVENTURE
import org.bukkit.GameMode.SURVIVAL
import org.bukkit.WorldCreator
import org.bukkit.event.player.PlayerInteractEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The same access rules, read from the world's Redis record in Bungee mode. */
class AccessBungeeTest {
    companion object {
        const val W = "PixelPlayerWorld/r1_world"

        init {
            // A failed connection or delete is ignored, so the boot goes ahead either way.
            runCatching {
                DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/ppw", "ppw", "ppw").use {
                    it.createStatement().execute("DELETE FROM ppw_world")
                }
            }
            start(mapOf("isBungee" to true, "Database" to "mysql"))
            Bukkit.createWorld(WorldCreator(W))
        }
    }

    private fun uuid(name: String) = Bukkit.getOfflinePlayer(name).uniqueId

    /** Members then the owner, each ended by `，`, then `,,,`, the bans, `,,,` and the mode. */
    private fun record(state: String) =
        RedisManager.set(W, "${uuid("r2")}，${uuid("r1")}，,,,${uuid("r4")}，${uuid("r5")}，,,,$state")

    private fun enters(name: String): Boolean {
        // Going to the main world first makes the second teleport a world change even for a player
        // already in W.
        line("$name tp world")
        line("$name tp $W")
        return Bukkit.getPlayer(name)!!.world.name == W
    }

    private fun lang(key: String) = PixelPlayerWorld.config.getString("lang.$key")!!.colored()

    @Test
    fun `the Redis record's members, bans and mode decide who enters and how they play`() {
        join("r1")
        val member = join("r2")
        val visitor = join("r3")
        val banned = join("r4")
        record("members")
        // r1 is the owner, the last entry of the member part.
        assertTrue(enters("r1"))
        assertTrue(enters("r2"))
        assertEquals(SURVIVAL, member.gameMode)
        // r3 is in neither list, so the members mode refuses it and sends it back.
        assertEquals(false, enters("r3"))
        assertEquals(lang("members-only"), visitor.messages.last())
        record("nobody")
        // Under nobody the member r2 is refused, while the owner r1 still enters.
        assertEquals(false, enters("r2"))
        assertTrue(enters("r1"))
        record("anyone")
        // r4 is banned, and a ban holds even under anyone.
        assertEquals(false, enters("r4"))
        assertEquals(lang("banned"), banned.messages.last())
        assertTrue(enters("r3"))
        assertEquals(ADVENTURE, visitor.gameMode)
        // The event, even with no block, reaches the listener, which cancels it because r3 is not
        // a member.
        assertTrue(PlayerInteractEvent(visitor, null).also { Bukkit.getPluginManager().callEvent(it) }.isCancelled)
    }

    @Test
    fun `a banned player who joins into the world is sent to the main world`() {
        record("anyone")
        // r5 is set up through OnPlayerJoin.add with W's spawn before it joins; the ban must still
        // leave it in the main world with the banned message.
        OnPlayerJoin.add(uuid("r5"), Bukkit.getWorld(W)!!.spawnLocation)
        val banned = join("r5")
        assertEquals("world", banned.world.name)
        assertEquals(lang("banned"), banned.messages.last())
    }
}
