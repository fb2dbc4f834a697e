/*
 * Drives the world jobs through one test server with default settings, playing a player who gets
 * money, opens /ppw menu and clicks through the create, edit and confirm pages. The `create` and
 * `edit` helpers hold those click paths. Results are checked through the database record, world
 * borders, game rules, game mode and chat messages. World work runs asynchronously, so most checks
 * poll with `until`. On the confirm page, slot 11 pays with money and 15 with points. On the edit
 * page, 12 levels up, 14 and 16 make the nether and end, 19 manages members and 23 sets the spawn.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer
import com.valtaren.template.TestServer.click
import com.valtaren.template.TestServer.line
import com.valtaren.template.TestServer.until
import java.io.File
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.GameRule
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.Main
import org.bukkit.entity.Player
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 5, 6, 9, 10, 11 and 12: create, reset, level up, nether and end, set spawn, a member slot, paid with money. */
class WorldJobsTest {
    companion object {
        init {
            TestServer.start()
        }
    }

    private val db get() = PixelPlayerWorld.database

    /**
     * Config texts use '&' colour codes, while players receive '§' ones.
     */
    private fun msg(key: String) = PixelPlayerWorld.config.getString(key)!!.replace('&', '§')

    private fun level(p: Player) = db.getWorldData(p.uniqueId)!!.level

    /** [name] creates a world from the create page and pays with money. */
    private fun create(name: String, before: (Player) -> Unit = {}): Player {
        val p = TestServer.join(name)
        before(p)
        line("$name money 1000")
        line("$name /ppw menu")
        click(p, "WorldCreateGui", 15)
        click(p, "ConfirmGui", 11)
        // Done once the player stands in the world their record names. While there is no record,
        // the comparison is false and polling continues.
        until { p.world.name == db.getWorldData(p.uniqueId)?.worldName }
        return p
    }

    /** Clicks [slot] of the edit page, reached through the world list, and pays with money. */
    private fun edit(p: Player, slot: Int, pay: Boolean = true) {
        line("${p.name} /ppw menu")
        // Slot 33 of the world list leads to the edit page of the player's own world.
        click(p, "WorldListGui", 33)
        click(p, "WorldEditGui", slot)
        // `pay` is false for clicks that open no confirm page or are refused before it.
        if (pay) click(p, "ConfirmGui", 11)
    }

    @Test
    fun `creating a world records it at level 1 and puts the owner in it`() {
        // Coming from another world as a visitor, the owner must still be a member in their own.
        val p = create("c1") { it.gameMode = GameMode.ADVENTURE }
        assertEquals(1, level(p))
        // Level 1 gives a border of 100. Later tests see 200 at level 2 and 300 at level 3.
        assertEquals(100.0, p.world.worldBorder.size)
        assertEquals(true, p.world.getGameRuleValue(GameRule.KEEP_INVENTORY))
        assertEquals(GameMode.SURVIVAL, p.gameMode)
        until { db.getWorldData(p.uniqueId)!!.onlinePlayerNumber == 1 }
        line("c1 /ppw menu")
        until { p.openInventory?.title == msg("WorldListGui.title") }
    }

    @Test
    fun `a bad seed and too little money are refused, points pay`() {
        val p = TestServer.join("c2")
        line("c2 /ppw menu")
        // Slot 11 asks for a seed in chat, and "12a" is not a number.
        click(p, "WorldCreateGui", 11)
        line("c2 chat 12a")
        assertTrue(p.messages.contains(msg("lang.seed-error")))
        click(p, "WorldCreateGui", 15)
        // The bad seed was not kept: the price has no seed surcharge.
        click(p, "ConfirmGui", 11)
        // A plain world costs 100.0 money and this player has none, so nothing is recorded.
        until { p.messages.contains(msg("lang.no-money").replace("{1}", "100.0")) }
        assertNull(db.getWorldData(p.uniqueId))
        line("c2 points 10")
        line("c2 /ppw menu")
        click(p, "WorldCreateGui", 15)
        // Confirm slot 15 pays with the 10 points just given.
        click(p, "ConfirmGui", 15)
        until { p.world.name == db.getWorldData(p.uniqueId)?.worldName }
    }

    @Test
    fun `a seed prompt opened near the end of an earlier one's five minutes still takes the seed`() {
        val p = TestServer.join("c8")
        line("c8 /ppw menu")
        click(p, "WorldCreateGui", 11)
        // The first skip leaves the first prompt close to its end, and the second carries it past
        // that end. The seed must then still reach the second prompt, whose time has not run out.
        TestServer.skip(5900)
        line("c8 /ppw menu")
        click(p, "WorldCreateGui", 11)
        TestServer.skip(200)
        // Running an empty task on the main thread lets any expiry queued there finish before the
        // chat line.
        Main.sync {}
        line("c8 chat 7")
        assertTrue(p.messages.contains(msg("lang.seed-success")))
    }

    @Test
    fun `a reset deletes the old folders and rebuilds the world under its name and level`() {
        val p = create("c3")
        val name = p.world.name
        edit(p, 14)
        until { Bukkit.getWorld("${name}_nether") != null }
        // The level is raised in the record directly, so the reset must rebuild the world at level
        // 2.
        db.setWorldData(db.getWorldData(p.uniqueId)!!.apply { level = 2 })
        // Marker files in both folders show whether the reset really deleted them.
        val marks = listOf(name, "${name}_nether").map { File(Bukkit.getWorld(it)!!.worldFolder, "mark").apply { createNewFile() } }
        line("c3 /ppw restart")
        click(p, "WorldCreateGui", 15)
        click(p, "ConfirmGui", 11)
        // Two success messages: one for the first creation and one for the reset.
        until { p.messages.count { it == msg("lang.world-create-success") } == 2 }
        assertTrue(marks.none { it.exists() })
        assertEquals(name, p.world.name)
        assertEquals(2, level(p))
        assertEquals(200.0, p.world.worldBorder.size)
        assertEquals(200.0, Bukkit.getWorld("${name}_nether")!!.worldBorder.size)
    }

    @Test
    fun `level up stores the next level and sets the borders, outside the world and at the last level refused`() {
        val p = create("c4")
        val name = p.world.name
        edit(p, 14)
        edit(p, 16)
        until { Bukkit.getWorld("${name}_nether") != null && Bukkit.getWorld("${name}_the_end") != null }
        // Outside the world, level up is refused with not-in-world and nothing is charged.
        line("c4 tp world")
        edit(p, 12, pay = false)
        until { p.messages.contains(msg("lang.not-in-world")) }
        // As after a restart: level up loads them again, each as its own dimension.
        Main.sync { listOf("_nether", "_the_end").forEach { Bukkit.unloadWorld(Bukkit.getWorld(name + it)!!, true) } }
        line("c4 tp $name")
        edit(p, 12)
        // After the reload, both dimensions carry the level 2 border of 200 and keep their own
        // environment.
        until { level(p) == 2 && Bukkit.getWorld("${name}_nether")?.worldBorder?.size == 200.0 && Bukkit.getWorld("${name}_the_end")?.worldBorder?.size == 200.0 }
        assertEquals(org.bukkit.World.Environment.NETHER, Bukkit.getWorld("${name}_nether")!!.environment)
        assertEquals(org.bukkit.World.Environment.THE_END, Bukkit.getWorld("${name}_the_end")!!.environment)
        assertEquals(200.0, p.world.worldBorder.size)
        edit(p, 12)
        until { level(p) == 3 }
        // Level 3 is the last: the click is refused with max-level, and the level and the 300
        // border stay.
        edit(p, 12, pay = false)
        until { p.messages.contains(msg("lang.max-level")) }
        assertEquals(3, level(p))
        assertEquals(300.0, p.world.worldBorder.size)
    }

    @Test
    fun `nether and end are recorded, then teleported to after an unload`() {
        val p = create("c5")
        val name = p.world.name
        edit(p, 14)
        edit(p, 16)
        until { db.getisCreateNether(p.uniqueId) && db.getisCreateEnd(p.uniqueId) && Bukkit.getWorld("${name}_the_end") != null }
        line("c5 /ppw menu")
        click(p, "WorldListGui", 33)
        // Once both dimensions exist, slots 14 and 16 show netherrack and end stone, and clicking
        // them travels there instead of buying.
        until { p.openInventory?.getItem(14)?.type == Material.NETHERRACK && p.openInventory?.getItem(16)?.type == Material.END_STONE }
        // As after a restart.
        Main.sync { listOf("_nether", "_the_end").forEach { Bukkit.unloadWorld(Bukkit.getWorld(name + it)!!, true) } }
        line("c5 click 14")
        until { p.world.name == "${name}_nether" }
        assertEquals(org.bukkit.World.Environment.NETHER, p.world.environment)
        // At level 1 the nether border is 100, like the main dimension's.
        assertEquals(100.0, p.world.worldBorder.size)
        edit(p, 16, pay = false)
        until { p.world.name == "${name}_the_end" }
    }

    @Test
    fun `a member slot bought with money is charged once, however fast the clicks`() {
        val p = create("c7")
        edit(p, 19, pay = false)
        click(p, "ManageMemberGui", 10)
        click(p, "ConfirmGui", 11)
        // A second click on the same slot right after, before the page changes, must not charge
        // again: one 50.0 take-money message and one slot.
        line("c7 click 11")
        until { p.openInventory?.title == msg("ManageMemberGui.title") }
        assertEquals(1, p.messages.count { it == msg("lang.take-money").replace("{1}", "50.0") })
        assertEquals(1, db.getMemberNumber(p.uniqueId))
    }

    @Test
    fun `set spawn works in the player's world and is refused in the main world`() {
        val p = create("c6")
        Main.sync { p.teleport(Location(p.world, 5.5, 70.0, 5.5)) }
        edit(p, 23, pay = false)
        // The new spawn is the player's standing point, x 5.5.
        until { p.world.spawnLocation.x == 5.5 && p.messages.contains(msg("lang.set-spawn-success")) }
        val main = Bukkit.getWorld("world")!!
        Main.sync { p.teleport(Location(main, 7.5, 70.0, 7.5)) }
        edit(p, 23, pay = false)
        // A refusal gives nothing to poll for, so a fixed pause lets the click act before the main
        // spawn is checked to be still x 0.5.
        Thread.sleep(1000)
        assertEquals(0.5, main.spawnLocation.x)
        assertEquals(1, p.messages.count { it == msg("lang.set-spawn-success") })
    }
}
