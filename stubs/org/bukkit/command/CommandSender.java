// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
}
