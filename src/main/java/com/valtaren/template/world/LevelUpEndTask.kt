package com.valtaren.template.world

import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.WorldCreator

class LevelUpEndTask(private val worldData : WorldData?,private val worldBorderSize : Int) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        var worldEnd = Bukkit.getWorld(worldData!!.worldName + "_the_end")
        if (worldEnd == null) {
            // The folder already holds the end, so only its environment is given here; no seed or
            // gamerules are applied, unlike TpEndWorldTask.
            worldEnd = Bukkit.createWorld(WorldCreator(worldData.worldName + "_the_end").environment(org.bukkit.World.Environment.THE_END))
        }
        worldEnd!!.worldBorder.size = worldBorderSize.toDouble()
    }
}
