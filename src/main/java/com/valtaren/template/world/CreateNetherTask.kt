/*
 * Creates the player's nether world with the seed of their overworld, sets its border from their
 * world level, and then messages the player. The world work runs inside submit, and the database
 * flag is set after submit is called rather than inside its block.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask

import org.bukkit.Bukkit
import org.bukkit.entity.Player

internal class CreateNetherTask(private val player: Player) : (EasyLibTask) -> Unit {

    override fun invoke(task: EasyLibTask) {
        val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)

        submit {
            Bukkit.createWorld(
                World.buildNetherWorldCreator(
                    worldData!!.worldName,
                    Bukkit.getWorld(worldData.worldName)!!.seed
                )
            )!!.apply {
                keepSpawnInMemory = false
                worldBorder.center = spawnLocation
                World.setGamerule(this)
                //根据世界等级设置地狱世界边界
                val levels = PixelPlayerWorld.config.getConfigurationSection("Worldlevel")!!.getKeys(false)
                // Maps each key under Worldlevel to its int size, so level 3 reads the value
                // stored at "Worldlevel.3".
                val levelMap = hashMapOf<String, Int>()
                levels.forEach {
                    levelMap[it] = PixelPlayerWorld.config.getInt("Worldlevel.${it}")
                }
                // A level with no matching Worldlevel key gives null here, and the !! then throws.
                worldBorder.setSize(levelMap[worldData.level.toString()]!!.toDouble())
                player.sendMessage(
                    PixelPlayerWorld.config.getString("lang.nether-create-success")!!.replacePlaceholder(player).colored()
                )
            }
        }

        PixelPlayerWorld.database.setisCreateNether(player.uniqueId, true)
    }


}
