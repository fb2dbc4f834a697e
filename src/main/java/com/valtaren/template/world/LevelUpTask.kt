/*
 * Levels up a player's world: schedules border resizes for the overworld and, when the database
 * flags them as created, the nether and end, then messages the player and saves the level plus
 * one.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class LevelUpTask(private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val database = PixelPlayerWorld.database
        val uuid = player.uniqueId
        val worldData = database.getWorldData(uuid)
        // Size is read for the next level: at level 2 the key is Worldlevel.3.
        val worldBorderSize = PixelPlayerWorld.config.getInt("Worldlevel." + (worldData!!.level + 1))
        val world = Bukkit.getWorld(worldData.worldName)
        submit { LevelUpBorderTask(world,worldBorderSize).invoke(this) }
        val isCreateNether = database.getisCreateNether(uuid)
        val isCreateEnd = database.getisCreateEnd(uuid)
        if (isCreateNether){
            submit { LevelUpNetherTask(worldData,worldBorderSize).invoke(this) }
        }
        if (isCreateEnd){
            submit { LevelUpEndTask(worldData,worldBorderSize).invoke(this) }

        }
        player.sendMessage(PixelPlayerWorld.config.getString("lang.level-up-success")!!.replacePlaceholder(player).colored())
        // Incremented after the lookup above, so the stored level matches the new border size.
        worldData.level++
        PixelPlayerWorld.database.setWorldData(worldData)
    }
}
