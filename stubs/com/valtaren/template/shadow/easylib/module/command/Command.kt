// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.module.command

import com.valtaren.template.shadow.easylib.EasyPlugin
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender

class Execution<T>(val sender: CommandSender, val player: T, val args: List<String>)

/** /name SUB ... runs that subcommand; /name alone runs its own exec, after the permission check. */
class SimpleCommand<T : CommandSender>(val name: String, private val type: Class<T>) {
    var permission: String? = null
    var description = ""
    private var executor: (Execution<T>.() -> Unit)? = null
    private val subs = linkedMapOf<String, SimpleCommand<*>>()

    fun exec(block: Execution<T>.() -> Unit) {
        executor = block
    }

    fun sub(command: SimpleCommand<*>) {
        subs[command.name.lowercase()] = command
    }

    fun run(sender: CommandSender, args: List<String>) {
        val sub = args.firstOrNull()?.let { subs[it.lowercase()] }
        if (sub != null) return sub.run(sender, args.drop(1))
        if (!type.isInstance(sender)) return sender.sendMessage("§c该命令只能由 ${type.simpleName} 执行")
        if (permission != null && !sender.hasPermission(permission!!)) return sender.sendMessage("§c你没有权限")
        executor?.invoke(Execution(sender, type.cast(sender), args))
    }

    fun register() {
        Bukkit.getCommandMap().register(EasyPlugin.instance.name, object : Command(name) {
            override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
                run(sender, args.toList())
                return true
            }
        })
    }
}

inline fun <reified T : CommandSender> command(name: String, block: SimpleCommand<T>.() -> Unit) =
    SimpleCommand(name, T::class.java).apply(block)
