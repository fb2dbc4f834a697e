package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref
import org.bukkit.OfflinePlayer

/**
 * Rebuilds a player's world. It deletes the world's folders but keeps the record, then hands the
 * record to a callback that schedules the recreation with the same nether and end choices.
 */
class LocalNormalWorldDeleteAction(
    private val player: OfflinePlayer,
    private val worldLevel: Ref.IntRef,
    private val worldName: Ref.ObjectRef<String>,
    private val seed: Long?,
    private val callback: (org.bukkit.World) -> Unit
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        // Both flags are read before deletion so the rebuild can still use them.
        val isCreateNether = PixelPlayerWorld.database.getisCreateNether(player.uniqueId)
        val isCreateEnd = PixelPlayerWorld.database.getisCreateEnd(player.uniqueId)
        PixelPlayerWorld.database.deleteWorldData(
            player.uniqueId,
            isCreateNether,
            isCreateEnd,
            LocalNormalWorldDataCallback(
                worldLevel,
                worldName,
                player,
                seed,
                isCreateNether,
                isCreateEnd,
                callback
            )
        )
    }
}
