// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.spigotmc.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerSpawnLocationEvent extends PlayerEvent {
    private Location spawnLocation;

    public PlayerSpawnLocationEvent(Player player, Location spawnLocation) {
        super(player);
        this.spawnLocation = spawnLocation;
    }

    public Location getSpawnLocation() { return spawnLocation; }
    public void setSpawnLocation(Location location) { spawnLocation = location; }
}
