/*
 * Runs one test server as the build server of a Bungee network, sharing a MariaDB database and a
 * Redis channel, and checks how it handles each Redis message type. The companion's init empties
 * the world table and copies System.out into `out`, so plugin-message log lines can be asserted.
 * It then starts the server and subscribes a second listener that records every channel message in
 * `heard`. Tests either inject a message straight into a RedisListener with `send`, publish raw
 * text on the channel, or drive the plugin's API and menus. Because delivery is asynchronous, they
 * then poll with TestServer.until.
 */
package com.valtaren.template.bungee

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.reids.RedisListener
import com.valtaren.template.reids.RedisMessage
import java.io.OutputStream
import java.io.PrintStream
import java.sql.DriverManager
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import redis.clients.jedis.JedisPubSub

/** This server is `build` of a Bungee network whose other server is `lobby`. */
class BungeeTest {
    /**
     * Kotlin runs the property initializers and the init block in textual order, so `heard` and
     * `out` already exist when init hands them to the tee and the subscriber.
     */
    companion object {
        /** What a second subscription to the channel hears. */
        val heard = CopyOnWriteArrayList<String>()
        /** The console, where plugin messages are printed. */
        val out = StringBuffer()

        init {
            // Dropping the table means no record from an earlier run can satisfy or break the
            // getWorldData assertions below.
            DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/ppw", "ppw", "ppw")
                .use { it.createStatement().execute("DROP TABLE IF EXISTS ppw_world") }
            // Locals: other threads may not touch this class before its init ends.
            val (console, printed, messages) = Triple(System.out, out, heard)
            // Every byte still reaches the real console and is also appended to `out`. The
            // one-byte write goes through the array overload, so both paths feed the buffer.
            System.setOut(PrintStream(object : OutputStream() {
                override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
                override fun write(b: ByteArray, off: Int, len: Int) = console.write(b, off, len).also { printed.append(String(b, off, len)) }
            }, true))
            // With Server and BuildServer both "build", this server is the build server.
            // MultiServer lists lobby first and build second, the order multiServerPage relies on
            // for its entries 1 and 2.
            TestServer.start(mapOf("isBungee" to true, "Database" to "mysql", "isMultiServer" to true,
                "Server" to "build", "BuildServer" to "build", "MultiServer" to listOf("lobby", "build")))
            // subscribe blocks for as long as the subscription lives, so it gets its own daemon
            // thread, which does not keep the JVM alive after the tests.
            object : Thread() {
                override fun run() = PixelPlayerWorld.jedisPool.resource.use {
                    it.subscribe(object : JedisPubSub() {
                        override fun onMessage(channel: String, message: String) { messages.add(message) }
                    }, PixelPlayerWorld.channel)
                }
            }.apply { isDaemon = true }.start()
            // pubsubNumSub maps the one channel to its subscriber count. Waiting for 2, the
            // plugin's own subscription plus this one, ensures nothing published later is missed
            // by `heard`.
            TestServer.until { PixelPlayerWorld.jedisPool.resource.use { it.pubsubNumSub(PixelPlayerWorld.channel).values.first() >= 2 } }
        }

        /** The UUID of a player this server has never seen, so it does not know the name. */
        fun uuid(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

        /**
         * This bypasses Redis: a fresh RedisListener handles the serialized message synchronously,
         * so its effects are done when `send` returns, and `heard` never sees it
         * (createWorldForThisServer relies on that for bx3).
         */
        fun send(type: String, message: String) = RedisListener().onMessage(PixelPlayerWorld.channel, RedisMessage(type, message).serialize())
    }

    @Test
    fun messageRoundTrip() {
        // The body holds the field separator, a '|' and trailing spaces, so a round trip that
        // trimmed or re-split the body would fail the equality.
        val text = "a b ;;;;;; 1.5,64.0,-3.0,world ;;;;;; x|y "
        val back = RedisMessage.deserialize(RedisMessage("Teleport", text).serialize())
        assertEquals("Teleport" to text, back.type to back.message)
    }

    /** Teleport is kept by the server it names; RequestTeleport and MessageToPlayer act where the player is online. */
    @Test
    fun eachTypeOnItsServerOnly() {
        // bt1's Teleport names lobby, so this server keeps nothing for bt1 and it joins at the
        // main world's spawn, x 0.5. bt2's names build, so its stored location, x 5.0, is used.
        send("Teleport", "${uuid("bt1")} ;;;;;; 5.0,64.0,5.0,world ;;;;;; lobby")
        send("Teleport", "${uuid("bt2")} ;;;;;; 5.0,64.0,5.0,world ;;;;;; build")
        assertEquals(0.5, TestServer.join("bt1").location.x)
        val bt2 = TestServer.join("bt2")
        assertEquals(5.0, bt2.location.x)
        // bt3 is never online, so its requests have nothing to act on. bt2 is online, so its
        // RequestTeleport prints a BungeeCord Connect to lobby and its MessageToPlayer is
        // delivered exactly once.
        for (name in listOf("bt3", "bt2")) {
            send("RequestTeleport", "${uuid(name)} ;;;;;; lobby")
            send("MessageToPlayer", "${uuid(name)} ;;;;;; hello there")
        }
        assertTrue("[bt2] plugin message BungeeCord: Connect lobby" in out)
        assertEquals(listOf("hello there"), bt2.messages)
    }

    /** The join listener tests the spawn it will use, not where the player last stood. */
    @Test
    fun storedSpawnWinsOverWhereThePlayerLeft() {
        TestServer.join("bt4")
        TestServer.line("bt4 tp world 0 100 0")
        // bt4 last stood at (0, 100, 0). The Teleport stored after the quit must still decide
        // where it joins: x 5.0, not 0.
        TestServer.line("quit bt4")
        send("Teleport", "${uuid("bt4")} ;;;;;; 5.0,64.0,5.0,world ;;;;;; build")
        assertEquals(5.0, TestServer.join("bt4").location.x)
    }

    /** Malformed messages on the channel are dropped, and the subscription still hears what follows. */
    @Test
    fun malformedDropped() {
        val p = TestServer.join("bm1")
        val id = p.uniqueId
        // Each text breaks a different rule: no type separator, an unparsable UUID, a
        // RequestTeleport with no server, a Teleport location with two parts instead of four, and
        // a CreateWorld with a non-numeric seed.
        for (text in listOf("garbage", "MessageToPlayer|bad-uuid ;;;;;; x", "RequestTeleport|$id",
                "Teleport|$id ;;;;;; 1.0,world ;;;;;; build", "CreateWorld|$id ;;;;;; build ;;;;;; bm1 ;;;;;; seed"))
            PixelPlayerWorld.jedisPool.resource.use { it.publish(PixelPlayerWorld.channel, text) }
        // Pushing through the plugin's own publisher, this message arrives only if the
        // subscription survived the five bad ones.
        PixelPlayerWorld.instance.push(RedisMessage("MessageToPlayer", "$id ;;;;;; still here"))
        TestServer.until { p.messages.isNotEmpty() }
        assertEquals(listOf("still here"), p.messages)
        // The CreateWorld with a non-numeric seed must have left no record.
        assertNull(PixelPlayerWorld.database.getWorldData(id))
    }

    @Test
    fun teleportApiMessages() {
        val p = TestServer.join("ba1")
        val id = p.uniqueId
        val api = TeleportAPI.Factory.teleportAPI!!
        // The player stands at the main spawn, so the location serializes as x,y,z,world:
        // "0.5,64.0,0.5,world" in `expected`.
        api.teleport(p, "s2", p.location)
        api.teleport(p, "s2", "w", 1.0, 2.0, 3.0)
        api.requestTeleport(p, "s2", p.location)
        // A null seed leaves out the fourth CreateWorld field. A seed of 7 appends it after the
        // player's name.
        api.createWorld(p, "s2", null)
        api.createWorld(p, "s2", 7)
        api.loadWorld(p, "s2", "w")
        api.messageToPlayer(p, "hi there")
        val expected = listOf("Teleport|$id ;;;;;; 0.5,64.0,0.5,world ;;;;;; s2", "Teleport|$id ;;;;;; 1.0,2.0,3.0,w ;;;;;; s2",
            "RequestTeleport|$id ;;;;;; s2", "CreateWorld|$id ;;;;;; s2 ;;;;;; ba1", "CreateWorld|$id ;;;;;; s2 ;;;;;; ba1 ;;;;;; 7",
            "LoadWorld|$id ;;;;;; s2 ;;;;;; w", "MessageToPlayer|$id ;;;;;; hi there")
        // Other tests publish on the same channel, so only lines with this UUID count. The
        // equality below also checks that the seven arrive in call order.
        TestServer.until { heard.count { "$id" in it } >= 7 }
        assertEquals(expected, heard.filter { "$id" in it })
        assertTrue("[ba1] plugin message BungeeCord: Connect s2" in out)
    }

    /**
     * A player on lobby asks for a world: build makes and records it, asks lobby to send the player
     * and tells them; they join into it. Then the home button loads it again through LoadWorld.
     */
    @Test
    fun createWorldForThisServer() {
        val id = uuid("bx1")
        send("CreateWorld", "${uuid("bx2")} ;;;;;; lobby ;;;;;; bx2")
        // The seed 42 is checked against the created world's seed. Building and recording happen
        // here, and the player is fetched with a RequestTeleport naming build, since they are
        // online elsewhere.
        PixelPlayerWorld.instance.push(RedisMessage("CreateWorld", "$id ;;;;;; build ;;;;;; bx1 ;;;;;; 42"))
        TestServer.until { PixelPlayerWorld.database.getWorldData(id) != null && "RequestTeleport|$id ;;;;;; build" in heard }
        val data = PixelPlayerWorld.database.getWorldData(id)!!
        assertEquals(listOf("bx1", "build"), listOf(data.name, data.server))
        assertEquals(42L, Bukkit.getWorld(data.worldName)!!.seed)
        // Config texts use '&' colour codes, while published messages carry '§'.
        val success = PixelPlayerWorld.config.getString("lang.world-create-success")!!.replace('&', '§')
        TestServer.until { "MessageToPlayer|$id ;;;;;; $success" in heard }
        val p = TestServer.join("bx1")
        assertEquals(data.worldName, p.world.name)

        // bx1 leaves the world, and the world is unloaded, so the home button has to load it
        // again.
        TestServer.line("bx1 tp world")
        Main.sync { Bukkit.unloadWorld(Bukkit.getWorld(data.worldName)!!, false) }
        // This LoadWorld names lobby, so it must be ignored here: no line with bx3's UUID reaches
        // `heard`.
        send("LoadWorld", "${uuid("bx3")} ;;;;;; lobby ;;;;;; ${data.worldName}")
        TestServer.line("bx1 /ppw menu")
        // Slot 31 of the world list is the home button.
        TestServer.click(p, "WorldListGui", 31)
        TestServer.until { p.world.name == data.worldName }
        assertTrue("LoadWorld|$id ;;;;;; build ;;;;;; ${data.worldName}" in heard)
        assertTrue(heard.none { "${uuid("bx3")}" in it })
        // The CreateWorld at the start named lobby, so this server made no record for bx2.
        assertNull(PixelPlayerWorld.database.getWorldData(uuid("bx2")))
    }

    /** isMultiServer: the server page's entry 1 (lobby) is asked through Redis, entry 2 (this server) made here. */
    @Test
    fun multiServerPage() {
        val far = TestServer.join("bs1")
        val here = TestServer.join("bs2")
        // `far` picks slot 11, entry 1 (lobby), and `here` picks slot 15, entry 2 (build). Both
        // pay with the 500 money given just before.
        for ((p, slot) in listOf(far to 11, here to 15)) {
            TestServer.line("${p.name} money 500")
            TestServer.line("${p.name} /ppw menu")
            TestServer.click(p, "WorldCreateGui", 15)
            TestServer.click(p, "MultiServerGui", slot)
            TestServer.click(p, "ConfirmGui", 11)
        }
        // The lobby world only produces a CreateWorld on the channel, while bs2's world is built
        // here under the PixelPlayerWorld/bs2 prefix.
        TestServer.until { "CreateWorld|${far.uniqueId} ;;;;;; lobby ;;;;;; bs1" in heard && here.world.name.startsWith("PixelPlayerWorld/bs2") }
        TestServer.until { PixelPlayerWorld.database.getWorldData(here.uniqueId)?.server == "build" }
        // This server does not act on a CreateWorld naming lobby, so `far` has no record.
        assertNull(PixelPlayerWorld.database.getWorldData(far.uniqueId))
    }
}
