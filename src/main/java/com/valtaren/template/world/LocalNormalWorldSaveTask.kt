/*
 * Records a world's owner and access lists after creation. With no record it stores a new one and
 * sets up fresh access data. With a record it publishes the stored lists again. When isBungee is
 * set the data goes to Redis under the world name; otherwise it goes into the OnPlayerClick
 * member, ban and state maps.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer

class LocalNormalWorldSaveTask(
    private val worldData: WorldData?,
    private val player: OfflinePlayer,
    private val worldName: Ref.ObjectRef<String>
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        // A null record means a new world. The stored row holds the player's UUID and name, the
        // final world name, three empty strings, 1, "anyone", a formatted local time, the epoch
        // millis, 0 and the configured Server value. That value must be set, or this throws.
        if (worldData == null) {
            PixelPlayerWorld.database.setWorldData(
                WorldData(
                    player.uniqueId,
                    player.name!!,
                    worldName.element!!,
                    "",
                    "",
                    "",
                    1,
                    "anyone",
                    LocalDateTime.now()
                        .format(
                            DateTimeFormatter
                                .ofPattern("yyyy年MM月dd日HH时mm分ss秒")
                        ), System.currentTimeMillis(), 0,
                    PixelPlayerWorld.config.getString("Server")!!
                )
            )
            if (PixelPlayerWorld.isBungee) {
                RedisManager.set(
                    worldName.element!!,
                    "${player.uniqueId}\uff0c,,,,,,anyone"
                )
            } else {
                // Locally, the owner is the only member, the ban list is empty, and the state is
                // "anyone".
                OnPlayerClick.map[worldName.element!!] = arrayListOf(Bukkit.getOfflinePlayer(player.uniqueId))
                OnPlayerClick.banMap[worldName.element!!] = ArrayList()
                OnPlayerClick.stateMap[worldName.element!!] = "anyone"
            }

        } else {
            if (PixelPlayerWorld.isBungee) {
                RedisManager.set(
                    worldName.element!!,
                    worldData.memberList + worldData.user + "\uff0c,,," + worldData.banList + ",,," + worldData.state
                )
            } else {

                // Members are split on the full-width comma, and empty or single-space pieces are
                // dropped, so "a，，b" gives two entries. Each entry must parse as a UUID, or
                // UUID.fromString throws. The owner is added afterwards, and the ban list gets no
                // such addition.
                OnPlayerClick.map[worldName.element!!] =
                    worldData.memberList!!.split("，").toMutableList()
                        .also { it.removeAll(listOf("", " ")) }.map {
                            Bukkit.getOfflinePlayer(UUID.fromString(it))
                        }.toMutableList().also { it.add(Bukkit.getOfflinePlayer(worldData.user)) }
                OnPlayerClick.banMap[worldName.element!!] =
                    worldData.banList!!.split("，").toMutableList()
                        .also { it.removeAll(listOf("", " ")) }.map {
                            Bukkit.getOfflinePlayer(UUID.fromString(it))
                        }
                OnPlayerClick.stateMap[worldName.element!!] = worldData.state
            }
        }
    }
}
