package com.valtaren.template

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.craftbukkit.Main
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitScheduler

/**
 * Starts the stand-in server with the plug-in in the test JVM's folder, as the README's start does,
 * and drives it with console lines. Each test class runs in a JVM of its own.
 */
object TestServer {

    /** Boots once, with config.yml's values changed as [settings] says; [before] runs just before the boot. */
    fun start(settings: Map<String, Any> = emptyMap(), before: () -> Unit = {}) {
        File(".").listFiles()!!.forEach { it.deleteRecursively() }
        val config = YamlConfiguration.loadConfiguration(javaClass.classLoader.getResourceAsStream("config.yml")!!.reader())
        settings.forEach { (path, value) -> config.set(path, value) }
        config.save(File("plugins/PixelPlayerWorld/config.yml"))
        before()
        Main.boot()
    }

    fun line(line: String) = Main.handle(line)

    fun join(name: String): Player {
        line("join $name")
        return Bukkit.getPlayer(name)!!
    }

    /** Moves the server's clock on by [ticks], as if that much time had passed. */
    fun skip(ticks: Long) = Bukkit.getScheduler().let { scheduler ->
        synchronized(scheduler) {
            BukkitScheduler::class.java.getDeclaredField("tick").apply { isAccessible = true }.let { it.setLong(scheduler, it.getLong(scheduler) + ticks) }
        }
    }

    /** Waits up to ten seconds for the server's tasks to make [condition] true. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    /** Waits until [page] (a layout in config.yml) is the player's open inventory, and clicks its slot. */
    fun click(player: Player, page: String, slot: Int, how: String = "") {
        val title = PixelPlayerWorld.config.getString("$page.title")!!.replace('&', '§')
        until { player.openInventory?.title == title }
        line("${player.name} click $slot $how")
    }
}
