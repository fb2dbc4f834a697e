package com.valtaren.template.world

import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.WorldCreator

class LevelUpNetherTask(private val worldData : WorldData?,private val worldBorderSize : Int) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        var worldNether = Bukkit.getWorld(worldData!!.worldName + "_nether")
        if (worldNether == null) {
            // The folder already holds the nether, so only its environment is given here; no seed,
            // gamerules or spawn fix are applied, unlike TpNetherWorldTask.
            worldNether = Bukkit.createWorld(WorldCreator(worldData.worldName + "_nether").environment(org.bukkit.World.Environment.NETHER))
        }
        worldNether!!.worldBorder.size = worldBorderSize.toDouble()
    }
}
