/*
 * Loads or creates the world named worldName plus "_nether" and stores it in the shared reference,
 * which holds null if Bukkit cannot create it.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref

import org.bukkit.Bukkit
import org.bukkit.WorldCreator

internal class CreateNetherForDelete(
    private val netherWorld: Ref.ObjectRef<org.bukkit.World?>,
    private val worldName: String,
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        netherWorld.element = Bukkit.createWorld(WorldCreator("${worldName}_nether"))
    }

}
