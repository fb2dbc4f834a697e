// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib

import com.valtaren.template.shadow.easylib.module.ui.Basic
import com.valtaren.template.shadow.easylib.module.utils.registerListener
import com.valtaren.template.shadow.easylib.module.utils.submit
import org.bukkit.plugin.java.JavaPlugin

abstract class EasyPlugin : JavaPlugin() {

    private var ui = false

    init {
        instance = this
    }

    abstract fun load()
    abstract fun enable()
    abstract fun active()
    abstract fun disable()

    /** Pages (module.ui.Basic) receive their players' inventory clicks. */
    fun useUIModule() {
        ui = true
    }

    override fun onLoad() = load()

    override fun onEnable() {
        if (ui) registerListener(Basic)
        enable()
        submit { active() }
    }

    override fun onDisable() = disable()

    companion object {
        lateinit var instance: EasyPlugin
    }
}
