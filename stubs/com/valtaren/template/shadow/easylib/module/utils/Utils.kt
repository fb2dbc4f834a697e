// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.module.utils

import com.valtaren.template.shadow.easylib.EasyPlugin
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import com.valtaren.template.shadow.easylib.xseries.XMaterial
import org.bukkit.Bukkit
import org.bukkit.event.Listener

/** Runs the task after delay ticks, then every period ticks (0: once), on the main thread or async. */
fun submit(delay: Long = 0, period: Long = 0, async: Boolean = false, task: EasyLibTask.() -> Unit): EasyLibTask {
    val easyLibTask = EasyLibTask()
    val runnable = Runnable { easyLibTask.task() }
    val scheduler = Bukkit.getScheduler()
    easyLibTask.bukkitTask = if (async) scheduler.runTaskTimerAsynchronously(EasyPlugin.instance, runnable, delay, period)
    else scheduler.runTaskTimer(EasyPlugin.instance, runnable, delay, period)
    return easyLibTask
}

fun registerListener(listener: Listener) = Bukkit.getPluginManager().registerEvents(listener, EasyPlugin.instance)

fun String.colored(): String = replace(Regex("&([0-9a-fk-orA-FK-OR])"), "§$1")

fun List<String>.colored(): List<String> = map { it.colored() }

fun String.parseToXMaterial(): XMaterial = XMaterial.matchXMaterial(this)
