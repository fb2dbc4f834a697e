/*
 * Unloads the overworld held in the shared reference without saving it. The create step must fill
 * it first.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref

import org.bukkit.Bukkit

internal class UnloadOverworldForDelete(private val world: Ref.ObjectRef<org.bukkit.World?>) : (EasyLibTask) -> Unit {

    override fun invoke(task: EasyLibTask) {
        Bukkit.unloadWorld(world.element!!, false)
    }

}
