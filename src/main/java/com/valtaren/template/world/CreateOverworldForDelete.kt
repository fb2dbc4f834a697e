/*
 * Loads or creates the world named worldName and stores it in the shared reference, which holds
 * null if creation fails.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref

import org.bukkit.Bukkit
import org.bukkit.WorldCreator

internal class CreateOverworldForDelete(
    private val world: Ref.ObjectRef<org.bukkit.World?>,
    private val worldName: String,
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {
        world.element = Bukkit.createWorld(WorldCreator(worldName))
    }

}
