/*
 * Boots the server once for the class from a config.yml holding only Worldname and WorldClear. It
 * then checks that the plug-in fills in the remaining defaults, starts its reconnect and clear
 * timers and cancels them on stop. It also checks that /ppw back reports a missing lobby world and
 * teleports to its spawn once the world exists.
 */
package com.valtaren.template

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import java.io.File
import org.bukkit.Bukkit
import org.bukkit.WorldCreator
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.craftbukkit.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job 1 (start and stop) and job 3 (/ppw back), from a config.yml that holds only two keys. */
class StartStopTest {
    companion object {
        val file = File("plugins/PixelPlayerWorld/config.yml")

        init {
            TestServer.start { file.writeText("Worldname: lobbyworld\nWorldClear: 1\n") }
        }

        /**
         * Reads a private timer field of the plug-in by reflection.
         */
        fun timer(name: String) = PixelPlayerWorld::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(PixelPlayerWorld.instance) as EasyLibTask
    }

    @Test
    fun `start fills config yml with its defaults and runs the timers, stop cancels them`() {
        val saved = YamlConfiguration.loadConfiguration(file)
        assertEquals("lobbyworld", saved.getString("Worldname"))
        assertEquals("db", saved.getString("Database"))
        assertEquals(30, saved.getInt("RefreshTime"))
        val timers = listOf(timer("reConnectStop"), timer("clearWorldStop"))
        assertTrue(timers.none { it.bukkitTask.isCancelled })
        // Stopping the server must cancel both timers.
        Main.stop()
        assertTrue(timers.all { it.bukkitTask.isCancelled })
    }

    @Test
    fun `back tells when Worldname is not loaded, and moves the player to its spawn once it is`() {
        val player = TestServer.join("b1")
        TestServer.line("b1 /ppw back")
        assertEquals("无法查询世界 lobbyworld", player.messages.last())
        // The world is created on the main thread, as Bukkit requires.
        Main.sync { Bukkit.createWorld(WorldCreator("lobbyworld")) }
        TestServer.line("b1 /ppw back")
        assertEquals(Bukkit.getWorld("lobbyworld")!!.spawnLocation.toString(), player.location.toString())
    }
}
