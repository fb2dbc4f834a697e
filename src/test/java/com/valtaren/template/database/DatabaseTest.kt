/*
 * Runs the same database cases against SQLiteDatabase and MysqlDatabase through two concrete
 * subclasses that differ only in the Database setting. JUnit creates a new instance for every
 * test, so the init starts the server only once, guarded by a companion flag. For mysql it then
 * clears rows left in the shared MariaDB table. The cases use PixelPlayerWorld.database directly,
 * sometimes after creating a world through the menus, and wait with TestServer.until where a timer
 * or asynchronous work is involved.
 */
package com.valtaren.template.database

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer
import com.valtaren.template.database.dao.WorldData
import java.sql.Connection
import java.sql.DriverManager
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.WorldCreator
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * "db" selects SQLite and "mysql" selects MySQL, as the class check in the first test confirms.
 */
class SQLiteDatabaseTest : DatabaseTest("db")
class MysqlDatabaseTest : DatabaseTest("mysql")

/** The same cases against each `Database`; one server per class (its own JVM), RefreshTime 1 s. */
abstract class DatabaseTest(private val type: String) {
    /**
     * This runs once per test instance, so without `started` the server would be started again for
     * every test.
     */
    init {
        if (!started) {
            started = true
            TestServer.start(mapOf("Database" to type, "RefreshTime" to 1))
            if (type == "mysql") {
                db.reConnect() // makes the table
                // Rows from earlier runs would break the list and clearWorld assertions.
                DriverManager.getConnection("jdbc:mariadb://localhost:3306/ppw", "ppw", "ppw")
                    .use { it.createStatement().execute("DELETE FROM ppw_world") }
            }
        }
    }

    private companion object {
        var started = false
        /**
         * A getter, so the database is read at each use, after TestServer.start has set it up.
         */
        val db get() = PixelPlayerWorld.database
        /**
         * Builds a record with only the owner, world name, joined list, time and server varying.
         * The time defaults to now, so clearWorld sees the record as new unless a test backdates
         * it.
         */
        fun data(uuid: UUID, world: String, joined: String = "", time: Long = System.currentTimeMillis(), server: String = "lobby") =
            WorldData(uuid, "x", world, "", "", joined, 1, "anyone", "", time, 0, server)
    }

    @Test
    fun `a world made on the create page is recorded, found by the menu, and deleteWorldData keeps its record`() {
        assertEquals(if (type == "db") SQLiteDatabase::class else MysqlDatabase::class, db::class)
        val p = TestServer.join("d1")
        TestServer.line("d1 money 500")
        TestServer.line("d1 /ppw menu")
        TestServer.click(p, "WorldCreateGui", 15)
        TestServer.click(p, "ConfirmGui", 11)
        // The world name differs from "world" once the player has been moved into the new world.
        TestServer.until { p.world.name != "world" }
        TestServer.line("d1 /ppw menu")
        val list = PixelPlayerWorld.config.getString("WorldListGui.title")!!.replace('&', '§')
        TestServer.until { p.openInventory?.title == list }
        val world = db.getWorldData(p.uniqueId)!!.worldName
        assertEquals(p.uniqueId, db.getWorldData(world)!!.user)

        // Loading the main, nether and end folders lets the test see which of them deleteWorldData
        // removes.
        val folders = listOf(world, world + "_nether", world + "_the_end").map { Bukkit.createWorld(WorldCreator(it))!!.worldFolder }
        var given: WorldData? = null
        // With these flags, the main and nether folders go, the end folder stays and the record is
        // kept. The callback receives the record's data.
        db.deleteWorldData(p.uniqueId, true, false) { given = it }
        assertEquals(world, given!!.worldName)
        assertEquals(listOf(false, false, true), folders.map { it.exists() })
        assertNotNull(db.getWorldData(p.uniqueId))
        // For an unknown UUID the callback receives null.
        db.deleteWorldData(UUID.randomUUID(), true, true) { given = it }
        assertNull(given)
    }

    @Test
    fun `a record round trip with a page of the list, joined worlds, member slots and flags`() {
        val p = TestServer.join("d2")
        val other = UUID.randomUUID()
        db.setWorldData(data(other, "w_other"))
        // Joined worlds are listed separated by full-width commas. "gone" names no record, so the
        // joined list yields only w_other.
        db.setWorldData(data(p.uniqueId, "w_d2", "w_other，gone，"))
        // A fresh record has 0 member slots and neither nether nor end.
        assertEquals(listOf(0, false, false), listOf(db.getMemberNumber(p.uniqueId), db.getisCreateNether(p.uniqueId), db.getisCreateEnd(p.uniqueId)))
        db.setMemberNumber(p.uniqueId, 3)
        db.setisCreateNether(p.uniqueId, true)
        db.setisCreateEnd(p.uniqueId, true)
        val d = db.getWorldData("w_d2")!!
        d.level = 2
        d.memberList = "$other，"
        // Saving a record under an existing owner overwrites it: the level and member list read
        // back changed.
        db.setWorldData(d)

        assertEquals(listOf(p.uniqueId, 2, "$other，"), db.getWorldData(p.uniqueId)!!.run { listOf(user, level, memberList) })
        assertEquals(listOf(3, true, true, false), listOf(db.getMemberNumber(p.uniqueId), db.getisCreateNether(p.uniqueId), db.getisCreateEnd(p.uniqueId), db.getisCreateEnd(other)))
        assertEquals(listOf("w_other"), db.getPlayerJoinedWorldList(p).map { it.worldName })
        val all = db.getWorldList(100, 0, p).map { it.worldName }
        assertTrue(all.containsAll(listOf("w_other", "w_d2")))
        // getWorldList(limit, offset): (1, 1) gives one world starting at index 1, the same as
        // subList(1, 2) of the 100-entry page.
        assertEquals(all.subList(1, 2), db.getWorldList(1, 1, p).map { it.worldName })
    }

    @Test
    fun `clearWorld deletes an old world of this server with its record, keeps a new one and other servers' worlds, -1 is off`() {
        val old = UUID.randomUUID()
        val new = UUID.randomUUID()
        val otherServer = UUID.randomUUID()
        val folder = Bukkit.createWorld(WorldCreator("PixelPlayerWorld/old"))!!.worldFolder
        // 86_400_000 ms is a day, so this record is three days old.
        db.setWorldData(data(old, "PixelPlayerWorld/old", time = System.currentTimeMillis() - 3 * 86_400_000L))
        db.setWorldData(data(new, "w_new"))
        db.setWorldData(data(otherServer, "w_build", time = System.currentTimeMillis() - 3 * 86_400_000L, server = "build"))
        // This first call runs with WorldClear as configured, which keeps the old record. Per the
        // test name, -1 turns clearing off.
        db.clearWorld()
        assertNotNull(db.getWorldData(old))
        // With 2, worlds older than two days are cleared. The three-day world of this server goes,
        // with its folder. The new one stays, and so does the equally old one recorded for build.
        PixelPlayerWorld.config.set("WorldClear", 2)
        db.clearWorld()
        assertNull(db.getWorldData(old))
        assertFalse(folder.exists())
        assertNotNull(db.getWorldData(new))
        assertNotNull(db.getWorldData(otherServer))
    }

    @Test
    fun `the RefreshTime timer reopens a closed connection`() {
        db.getWorldData(UUID.randomUUID())
        (Database::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(db) as Connection).close()
        TestServer.until { runCatching { db.getWorldData(UUID.randomUUID()) }.isSuccess }
    }
}
