/*
 * Starts a server whose world creation costs neither money nor points, so clicking create builds a
 * world with no confirm page. Eight players each create a world, and l1 then checks the world
 * list's paging, the empty slot left on page 2, a world slot and the home button. Seven worlds fit
 * a page, so l8's world is alone on page 2. Two worlds are unloaded first, so both the world slot
 * and home must load a world again before moving the player.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer
import com.valtaren.template.TestServer.click
import com.valtaren.template.TestServer.line
import com.valtaren.template.TestServer.until
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.craftbukkit.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/** Jobs 5 (free when both costs are -1) and 7: the world list's pages, a world's slot and home. */
class WorldListTest {
    companion object {
        init {
            // -1 for both costs makes creation free.
            TestServer.start(mapOf("CreateWorldMoney" to -1, "CreateWorldPoint" to -1))
        }
    }

    @Test
    fun `free worlds are listed seven a page, and a world's slot and home load the world and move the player`() {
        val db = PixelPlayerWorld.database
        val worlds = (1..8).map { i ->
            val p = TestServer.join("l$i")
            line("l$i /ppw menu")
            // Free: no confirm page.
            click(p, "WorldCreateGui", 15)
            // A second click on slot 15 straight after: the single world-creating message shows it
            // started no second creation.
            line("l$i click 15")
            until { p.world.name == db.getWorldData(p.uniqueId)?.worldName }
            assertEquals(1, p.messages.count { it == PixelPlayerWorld.config.getString("lang.world-creating")!!.replace('&', '§') })
            p.world.name
        }
        val p = Bukkit.getPlayer("l1")!!
        // l8's and l1's worlds unloaded, as after a restart.
        line("l8 tp world")
        line("l1 tp world")
        Main.sync { listOf(worlds[7], worlds[0]).forEach { Bukkit.unloadWorld(Bukkit.getWorld(it)!!, true) } }
        line("l1 /ppw menu")
        // Page 1 starts with l1's own world at slot 10. Slot 11 holds another player's world, and
        // its first lore line differs as owner and visitor.
        until { p.openInventory?.getItem(10)?.itemMeta?.displayName == "§al1 的世界" }
        assertEquals(listOf("§7身份: 主人", "§7身份: 访客"), listOf(10, 11).map { p.openInventory!!.getItem(it)!!.itemMeta!!.lore!![0] })
        // Slot 35 turns to page 2, where l8's world sits alone at slot 10.
        click(p, "WorldListGui", 35)
        until { p.openInventory?.getItem(10)?.itemMeta?.displayName == "§al8 的世界" }
        assertEquals(null, p.openInventory!!.getItem(11))
        // The empty slot held l2's world on page 1.
        line("l1 click 11")
        // Clicking the empty slot starts no teleport.
        assertFalse(PixelPlayerWorld.config.getString("lang.world-teleporting")!!.replace('&', '§') in p.messages)
        line("l1 click 10")
        until { p.world.name == worlds[7] }
        // In another player's world, l1 plays in adventure mode.
        assertEquals(GameMode.ADVENTURE, p.gameMode)
        line("l1 /ppw menu")
        // Home takes l1 to its own world, loading it again, with the level 1 border of 100 and
        // survival mode as owner.
        click(p, "WorldListGui", 31)
        until { p.world.name == worlds[0] }
        assertEquals(100.0, p.world.worldBorder.size)
        assertEquals(GameMode.SURVIVAL, p.gameMode)
    }
}
