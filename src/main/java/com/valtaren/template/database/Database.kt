package com.valtaren.template.database

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.world.World
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.bukkit.entity.Player

/**
 * The ppw_world table over JDBC, one row per world owner. Subclasses only open the connection.
 * Callers use it from several threads, so every statement runs under [lock].
 */
abstract class Database {

    private val lock = Any()

    // Opened on first use rather than in the constructor, so subclasses are fully built first.
    private var connection: Connection? = null

    private val clearing = AtomicBoolean(false)

    protected abstract fun connect(): Connection

    fun getWorldData(uuid: UUID): WorldData? = findOne("uuid", uuid.toString())

    fun getWorldData(worldName: String): WorldData? = findOne("world_name", worldName)

    /** Updates the owner's row, or inserts it with no bought member slots and no nether or end. */
    fun setWorldData(worldData: WorldData) {
        val values = with(worldData) {
            arrayOf<Any?>(
                name, worldName, memberList, banList, joinedWorld, level, state,
                createTime, time, onlinePlayerNumber, server, user.toString()
            )
        }
        synchronized(lock) {
            val changed = update(
                "UPDATE ppw_world SET name = ?, world_name = ?, member_list = ?, ban_list = ?, " +
                    "joined_world = ?, level = ?, state = ?, create_time = ?, time = ?, " +
                    "online_player_number = ?, server = ? WHERE uuid = ?",
                *values
            )
            if (changed == 0) {
                update(
                    "INSERT INTO ppw_world (name, world_name, member_list, ban_list, joined_world, level, " +
                        "state, create_time, time, online_player_number, server, uuid, member_number, " +
                        "is_create_nether, is_create_end) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0)",
                    *values
                )
            }
        }
    }

    /** One page of all worlds, oldest first. [player] is unused; it is part of the API signature. */
    @Suppress("UNUSED_PARAMETER")
    fun getWorldList(number: Int, start: Int, player: Player): List<WorldData> =
        queryList("SELECT * FROM ppw_world ORDER BY time, uuid LIMIT ? OFFSET ?", number, start)

    /** The worlds named in the player's joinedWorld; names of worlds since removed are skipped. */
    fun getPlayerJoinedWorldList(player: Player): List<WorldData> =
        getWorldData(player.uniqueId)?.joinedWorld.orEmpty()
            .split("，")
            .filter { it.isNotBlank() }
            .mapNotNull { getWorldData(it) }

    fun getMemberNumber(uuid: UUID): Int = readColumn(uuid, "member_number", 0) { it.getInt(1) }

    fun setMemberNumber(uuid: UUID, number: Int) = updateColumn(uuid, "member_number", number)

    fun getisCreateNether(uuid: UUID): Boolean = readColumn(uuid, "is_create_nether", false) { it.getBoolean(1) }

    fun setisCreateNether(uuid: UUID, value: Boolean) = updateColumn(uuid, "is_create_nether", value)

    fun getisCreateEnd(uuid: UUID): Boolean = readColumn(uuid, "is_create_end", false) { it.getBoolean(1) }

    fun setisCreateEnd(uuid: UUID, value: Boolean) = updateColumn(uuid, "is_create_end", value)

    /**
     * Deletes the player's world folders but keeps the row, which goes to [callback] so the world
     * is rebuilt under the same name and level. Must run async: World.deleteWorld blocks.
     */
    fun deleteWorldData(uuid: UUID, isCreateNether: Boolean, isCreateEnd: Boolean, callback: (WorldData?) -> Unit) {
        // The lock is not held while deleting: deleteWorld waits on main-thread tasks, and the
        // main thread may be waiting for the database.
        val worldData = getWorldData(uuid)
        if (worldData != null) {
            World.deleteWorld(worldData.worldName, isCreateNether, isCreateEnd)
        }
        callback(worldData)
    }

    /** Reopens the connection when it is closed or no longer answers within 5 seconds. */
    fun reConnect() {
        synchronized(lock) {
            val current = connection
            val usable = try {
                current != null && !current.isClosed && current.isValid(5)
            } catch (e: SQLException) {
                false
            }
            if (usable) return
            runCatching { current?.close() }
            connection = null
            try {
                open()
            } catch (e: SQLException) {
                // Left closed; the next statement tries to open it again.
                PixelPlayerWorld.instance.logStacktrace(e)
            }
        }
    }

    /** Deletes this server's worlds and rows older than WorldClear days; -1 turns this off. */
    fun clearWorld() {
        val days = PixelPlayerWorld.config.getInt("WorldClear")
        // A run can outlast the one-minute period, so overlapping runs are skipped.
        if (days == -1 || !clearing.compareAndSet(false, true)) return
        try {
            val before = System.currentTimeMillis() - days * 86_400_000L
            for (worldData in queryList("SELECT * FROM ppw_world WHERE time < ? AND server = ?", before, PixelPlayerWorld.config.getString("Server"))) {
                World.deleteWorld(worldData.worldName, getisCreateNether(worldData.user), getisCreateEnd(worldData.user))
                update("DELETE FROM ppw_world WHERE uuid = ?", worldData.user.toString())
            }
        } finally {
            clearing.set(false)
        }
    }

    private fun open(): Connection {
        val opened = connect()
        try {
            opened.createStatement().use { it.executeUpdate(CREATE_TABLE) }
        } catch (e: SQLException) {
            opened.close()
            throw e
        }
        connection = opened
        return opened
    }

    private fun <T> statement(sql: String, params: Array<out Any?>, block: (PreparedStatement) -> T): T =
        synchronized(lock) {
            (connection ?: open()).prepareStatement(sql).use { prepared ->
                params.forEachIndexed { i, param -> prepared.setObject(i + 1, param) }
                block(prepared)
            }
        }

    private fun <T> query(sql: String, vararg params: Any?, read: (ResultSet) -> T): T =
        statement(sql, params) { it.executeQuery().use(read) }

    private fun update(sql: String, vararg params: Any?): Int = statement(sql, params) { it.executeUpdate() }

    private fun queryList(sql: String, vararg params: Any?): List<WorldData> =
        query(sql, *params) { result -> buildList { while (result.next()) add(result.toWorldData()) } }

    private fun findOne(column: String, value: String): WorldData? =
        query("SELECT * FROM ppw_world WHERE $column = ?", value) { if (it.next()) it.toWorldData() else null }

    // Column names below come only from this class, never from players.
    private fun <T> readColumn(uuid: UUID, column: String, default: T, get: (ResultSet) -> T): T =
        query("SELECT $column FROM ppw_world WHERE uuid = ?", uuid.toString()) { if (it.next()) get(it) else default }

    private fun updateColumn(uuid: UUID, column: String, value: Any) {
        update("UPDATE ppw_world SET $column = ? WHERE uuid = ?", value, uuid.toString())
    }

    private fun ResultSet.toWorldData() = WorldData(
        UUID.fromString(getString("uuid")),
        getString("name"),
        getString("world_name"),
        getString("member_list"),
        getString("ban_list"),
        getString("joined_world").orEmpty(),
        getInt("level"),
        getString("state"),
        getString("create_time"),
        getLong("time"),
        getInt("online_player_number"),
        getString("server")
    )

    private companion object {
        // Plain types and syntax that both SQLite and MariaDB accept.
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ppw_world (uuid VARCHAR(36) PRIMARY KEY, " +
            "name VARCHAR(64), world_name VARCHAR(255), member_list TEXT, ban_list TEXT, joined_world TEXT, " +
            "level INT, state VARCHAR(16), create_time VARCHAR(64), time BIGINT, online_player_number INT, " +
            "server VARCHAR(64), member_number INT, is_create_nether BOOLEAN, is_create_end BOOLEAN)"
    }
}
