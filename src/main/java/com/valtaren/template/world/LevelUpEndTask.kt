package com.valtaren.template.world

import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.Bukkit
import org.bukkit.WorldCreator

class LevelUpEndTask(private val worldData : WorldData?,private val worldBorderSize : Int) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        var worldEnd = Bukkit.getWorld(worldData!!.worldName + "_the_end")
        if (worldEnd == null) {
            // A plain WorldCreator is used here, so no seed or gamerules are applied, unlike
            // TpEndWorldTask.
            worldEnd = Bukkit.createWorld(WorldCreator(worldData.worldName + "_the_end"))
        }
        worldEnd!!.worldBorder.size = worldBorderSize.toDouble()
    }
}
