// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// Registering a name again replaces the command.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMap {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    /**
     * The fallback prefix is ignored, so no prefixed alias is registered, whereas Bukkit also
     * registers the command as prefix:name.
     */
    public boolean register(String fallbackPrefix, Command command) {
        commands.put(command.getName().toLowerCase(), command);
        return true;
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
            return false;
        }
    }
}
