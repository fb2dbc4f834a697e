/*
 * Sets the given world's border size when run as a task; a null world throws.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import org.bukkit.World

class LevelUpBorderTask(private val world : World?,private val worldBorderSize : Int) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        world!!.worldBorder.size = worldBorderSize.toDouble()
    }
}
