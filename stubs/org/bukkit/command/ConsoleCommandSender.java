// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) { System.out.println(message); }
    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
}
