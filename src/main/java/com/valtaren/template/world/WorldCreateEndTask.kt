/*
 * Invoked as the body of an EasyLibTask, it builds the end from the overworld's seed, applies the
 * shared game rules, sizes the border from the Worldlevel entry matching worldData.level and sends
 * lang.end-create-success.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * Makes the end of the player's world on the main thread, with the overworld's seed, so the
 * overworld must be loaded.
 */
class WorldCreateEndTask(private val worldData: WorldData?, private val player: Player) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        val world = Bukkit.getWorld(worldData!!.worldName)
        val worldEnd = Bukkit.createWorld(World.buildEndWorldCreator(worldData.worldName, world!!.seed))!!
        worldEnd.keepSpawnInMemory = false
        worldEnd.worldBorder.setCenter(worldEnd.spawnLocation)
        //set rule
        World.setGamerule(worldEnd)
        //set border
        val levelSection = PixelPlayerWorld.Config.getConfigurationSection("Worldlevel")!!
        // Keys are levels as text: Worldlevel.2 set to 300 maps "2" to 300, so a level-2 world
        // gets a 300-block border. A level with no entry throws at the !! below.
        val levelMap = HashMap<String, Int>()
        for (levelInt in levelSection.getKeys(false)) {
            levelMap[levelInt] = PixelPlayerWorld.Config.getInt("Worldlevel.$levelInt")
        }
        worldEnd.worldBorder.size = levelMap[worldData.level.toString()]!!.toDouble()
        player.sendMessage(PixelPlayerWorld.Config.getString("lang.end-create-success")!!.replacePlaceholder(player).colored())
    }
}
