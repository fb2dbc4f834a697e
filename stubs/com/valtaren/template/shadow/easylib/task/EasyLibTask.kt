// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.task

import org.bukkit.scheduler.BukkitTask

class EasyLibTask {
    internal lateinit var bukkitTask: BukkitTask

    fun cancel() = bukkitTask.cancel()
}
