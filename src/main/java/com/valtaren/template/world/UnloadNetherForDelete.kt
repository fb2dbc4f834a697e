/*
 * Unloads the nether world held in the shared reference without saving it. The reference must be
 * filled first, or !! throws.
 */
package com.valtaren.template.world

import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref

import org.bukkit.Bukkit

internal class UnloadNetherForDelete(private val netherWorld: Ref.ObjectRef<org.bukkit.World?>) : (EasyLibTask) -> Unit {

    override fun invoke(task: EasyLibTask) {
        Bukkit.unloadWorld(netherWorld.element!!, false)
    }

}
