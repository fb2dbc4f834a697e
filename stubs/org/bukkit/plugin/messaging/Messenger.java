// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.plugin.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + ":" + channel);
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(plugin.getName() + ":" + channel);
    }
}
