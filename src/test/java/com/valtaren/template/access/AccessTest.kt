/*
 * Drives the access features through the plug-in's pages as players would. An owner makes a world
 * on the create page and then uses the edit page's mode button, member page and ban page. The
 * tests check where players end up, their game mode, cancelled interactions, the stored state and
 * the world's online count. Costs are set to -1, and the ban button's command runs a test mark
 * command that records its sender and arguments. OffMain notes any teleport made off the main
 * thread, and the ban test requires there be none.
 */
package com.valtaren.template.access

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer.click
import com.valtaren.template.TestServer.join
import com.valtaren.template.TestServer.line
import com.valtaren.template.TestServer.start
import com.valtaren.template.TestServer.until
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.shadow.easylib.module.utils.colored
import org.bukkit.Bukkit
import org.bukkit.GameMode.ADVENTURE
import org.bukkit.GameMode.SURVIVAL
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Teleports made off the main thread, which a real server refuses. */
object OffMain : Listener {
    /**
     * Names of players teleported off the main thread; the ban test expects this to stay empty.
     */
    val names = mutableListOf<String>()

    @EventHandler
    fun on(event: PlayerTeleportEvent) {
        if (!Bukkit.isPrimaryThread()) names += event.player.name
    }
}

class AccessTest {
    companion object {
        /**
         * Each run of the mark command, as sender name and arguments.
         */
        val marks = mutableListOf<String>()

        init {
            start(mapOf("CreateWorldMoney" to -1, "CreateWorldPoint" to -1, "ListAddMoney" to -1, "ListAddPoint" to -1,
                "WorldEditGui.buttons.ban.commands" to listOf("mark %player_name%")))
            Bukkit.getPluginManager().registerEvents(OffMain, PixelPlayerWorld.instance)
            // Gives the ban button's configured command something to run.
            Bukkit.getCommandMap().register("test", object : Command("mark") {
                override fun execute(sender: CommandSender, label: String, args: Array<String>) = marks.add("${sender.name} ${args.joinToString(" ")}")
            })
        }
    }

    private fun lang(key: String) = PixelPlayerWorld.config.getString("lang.$key")!!.colored()

    /** A player who made a world through the create page, standing in it. */
    private fun own(name: String): Player {
        val player = join(name)
        line("$name /ppw menu")
        // Slot 15 of the create page makes the world; the wait ends once the player stands in a
        // world whose name holds /name_ and whose mode is stored.
        click(player, "WorldCreateGui", 15)
        until { "/${name}_" in player.world.name && OnPlayerClick.stateMap.containsKey(player.world.name) }
        return player
    }

    /** Opens the owner's edit page through the world list and clicks [slot]. */
    private fun edit(owner: Player, slot: Int) {
        line("${owner.name} /ppw menu")
        // Slot 33 of the list page leads to the owner's edit page.
        click(owner, "WorldListGui", 33)
        click(owner, "WorldEditGui", slot)
    }

    /** Clicks the mode button, on the page open or on a new edit page, and waits until [state] is stored. */
    private fun mode(owner: Player, world: String, state: String, open: Boolean = false) {
        // Slot 10 of the edit page is the mode button; with open false the page is assumed to be
        // still open.
        if (open) edit(owner, 10) else click(owner, "WorldEditGui", 10)
        // Both the database row and stateMap must hold the new mode before the test goes on.
        until { PixelPlayerWorld.database.getWorldData(owner.uniqueId)!!.state == state && OnPlayerClick.stateMap[world] == state }
    }

    private fun chat(owner: Player, page: String, name: String) {
        // Slot 32 asks for a name, which the next chat line gives.
        click(owner, page, 32)
        line("${owner.name} chat $name")
    }

    /** Waits until the page open shows [material] in slot 10, the first list slot. */
    private fun first(owner: Player, material: Material) = until { owner.openInventory?.getItem(10)?.type == material }

    private fun sentBack(player: Player, world: String, message: String) {
        // Leaving first makes the return a world change, which runs the access check.
        line("${player.name} tp world")
        line("${player.name} tp $world")
        assertEquals("world", player.world.name)
        // The main world has no record, so the refused player gets the default game mode, survival
        // here.
        assertEquals(SURVIVAL, player.gameMode)
        assertEquals(lang(message), player.messages.last())
    }

    private fun interact(player: Player) =
        PlayerInteractEvent(player, player.world.getBlockAt(player.location)).also { Bukkit.getPluginManager().callEvent(it) }.isCancelled

    @Test
    fun `the mode button cycles anyone, members, nobody and each is enforced on visitors`() {
        val owner = own("a1")
        val world = owner.world.name
        val visitor = join("a2")
        line("a2 tp $world")
        assertEquals(world, visitor.world.name)
        // A visitor in an anyone world plays in adventure and may not interact, while the owner, a
        // member, may.
        assertEquals(ADVENTURE, visitor.gameMode)
        assertTrue(interact(visitor))
        assertFalse(interact(owner))
        // Clicks cycle anyone to members, then nobody, then anyone again.
        mode(owner, world, "members", true)
        sentBack(visitor, world, "members-only")
        mode(owner, world, "nobody")
        sentBack(visitor, world, "nobody")
        // Under nobody the owner still gets in.
        line("a1 tp world")
        line("a1 tp $world")
        assertEquals(world, owner.world.name)
        mode(owner, world, "anyone")
        line("a2 tp world")
        line("a2 tp $world")
        assertEquals(world, visitor.world.name)
    }

    @Test
    fun `a member added on the member page plays in survival, is refused under nobody and is removed or banned by clicks`() {
        val owner = own("b1")
        val world = owner.world.name
        val member = own("b2")
        line("b2 tp $world")
        assertEquals(ADVENTURE, member.gameMode)
        // Slot 19 of the edit page opens the member page.
        edit(owner, 19)
        chat(owner, "ManageMemberGui", "b2")
        // b2, still in the world, is switched to survival once added.
        until { member.gameMode == SURVIVAL }
        assertFalse(interact(member))
        chat(owner, "ManageMemberGui", "b2")
        edit(owner, 19)
        chat(owner, "ManageMemberGui", "b1")
        // Adding b2 a second time and adding the owner b1 each give add-member-error, hence a
        // count of two.
        until { owner.messages.count { it == lang("add-member-error") } == 2 }
        edit(owner, 19)
        chat(owner, "ManageMemberGui", "nobody9")
        // A name that never joined gives add-member-error1.
        until { owner.messages.last() == lang("add-member-error1") }
        mode(owner, world, "members", true)
        line("b2 tp world")
        line("b2 tp $world")
        assertEquals(SURVIVAL, member.gameMode)
        mode(owner, world, "nobody")
        sentBack(member, world, "nobody")
        mode(owner, world, "anyone")
        line("b2 tp $world")
        edit(owner, 19)
        // A right click on the first list slot removes the member, who drops to adventure and
        // leaves an empty member list.
        click(owner, "ManageMemberGui", 10, "right")
        until { member.gameMode == ADVENTURE }
        assertEquals("", PixelPlayerWorld.database.getWorldData(owner.uniqueId)!!.memberList)
        // After the removal slot 10 shows a barrier; clicking it empties the slot and raises the
        // stored member number to 1.
        first(owner, Material.BARRIER)
        click(owner, "ManageMemberGui", 10)
        first(owner, Material.AIR)
        assertEquals(1, PixelPlayerWorld.database.getMemberNumber(owner.uniqueId))
        chat(owner, "ManageMemberGui", "b2")
        first(owner, Material.PLAYER_HEAD)
        // A shift click bans the member from the member page, so its next entry is refused as
        // banned.
        click(owner, "ManageMemberGui", 10, "shift")
        until { member.gameMode == ADVENTURE }
        sentBack(member, world, "banned")
    }

    @Test
    fun `the ban page sends a banned player out and keeps them out until unbanned, and its button runs its commands`() {
        val owner = own("c1")
        val world = owner.world.name
        val banned = join("c2")
        line("c2 tp $world")
        // Slot 21 of the edit page opens the ban page.
        edit(owner, 21)
        // Opening the ban page ran the button's command as the console, with %player_name% left as
        // written.
        assertEquals(listOf("CONSOLE %player_name%"), marks)
        chat(owner, "BanGui", "c2")
        // Banning c2 while it is inside sends it to the main world, and OffMain shows that
        // teleport ran on the main thread.
        until { banned.world.name == "world" }
        first(owner, Material.PLAYER_HEAD)
        assertEquals(emptyList<String>(), OffMain.names)
        sentBack(banned, world, "banned")
        edit(owner, 21)
        chat(owner, "BanGui", "c1")
        // The owner cannot ban itself.
        until { owner.messages.last() == lang("ban-member-error") }
        edit(owner, 21)
        // A right click on the first ban slot lifts the ban, emptying the world's ban list.
        click(owner, "BanGui", 10, "right")
        until { OnPlayerClick.banMap[world] == emptyList<Any>() }
        line("c2 tp $world")
        assertEquals(world, banned.world.name)
        // Eight bans fill page 1 and one more; page 2's empty slot 11 showed g2 on page 1.
        (1..8).forEach { chat(owner, "BanGui", "g$it") }
        // Waits until all eight bans are stored.
        until { OnPlayerClick.banMap[world]?.size == 8 }
        // Slot 35 moves to the next ban page.
        click(owner, "BanGui", 35)
        until { owner.openInventory?.getItem(11) == null }
        // A right click on page 2's empty slot 11 must remove nothing; the sleep gives any removal
        // time to happen before the count is checked.
        line("c1 click 11 right")
        Thread.sleep(1000)
        assertEquals(8, OnPlayerClick.banMap[world]!!.size)
    }

    @Test
    fun `the world record counts the players who enter and leave`() {
        val owner = own("d1")
        val world = owner.world.name
        val count = { PixelPlayerWorld.database.getWorldData(owner.uniqueId)!!.onlinePlayerNumber }
        join("d2")
        line("d2 tp $world")
        // The owner counts as one, so a visitor makes two; leaving for the main world or quitting
        // brings it back to one.
        until { count() == 2 }
        line("d2 tp world")
        until { count() == 1 }
        line("d2 tp $world")
        until { count() == 2 }
        line("quit d2")
        until { count() == 1 }
    }
}
