/*
 * Receives a player's stored world record, or null, and schedules the world's creation. A record
 * overwrites the shared level and name refs, so a rebuild reuses them. The record is passed on
 * unchanged, and a null makes the save step write a new one.
 */
package com.valtaren.template.world

import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.module.utils.submit
import kotlin.jvm.internal.Ref
import org.bukkit.OfflinePlayer

class LocalNormalWorldDataCallback(
    private val worldLevel: Ref.IntRef,
    private val worldName: Ref.ObjectRef<String>,
    private val player: OfflinePlayer,
    private val seed: Long?,
    private val isCreateNether: Boolean,
    private val isCreateEnd: Boolean,
    private val callback: (org.bukkit.World) -> Unit
) : (WorldData?) -> Unit {
    override fun invoke(worldData: WorldData?) {
        if (worldData != null) {
            // 查询数据库 获取玩家的世界等级
            worldLevel.element = worldData.level
            worldName.element = worldData.worldName
        }
        submit(
            task = LocalNormalWorldCreateTask(
                player,
                worldName,
                seed,
                worldLevel,
                isCreateNether,
                isCreateEnd,
                callback,
                worldData
            )
        )
    }
}
