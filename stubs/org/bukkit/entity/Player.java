// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// An online player: what they are sent is printed as [NAME] text.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Inventory openInventory;
    /** What the player was sent, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }
    public Player getPlayer() { return isOnline() ? this : null; }
    /**
     * Every permission is granted here, unlike Bukkit, which checks the player's operator status
     * and permission attachments.
     */
    public boolean hasPermission(String permission) { return true; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public Inventory getOpenInventory() { return openInventory; }
    public void openInventory(Inventory inventory) { openInventory = inventory; }
    public void closeInventory() { openInventory = null; }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Places the player without events, as a login does. */
    public void place(Location to) {
        if (location != null) location.getWorld().getPlayers().remove(this);
        location = to.clone();
        if (isOnline()) to.getWorld().getPlayers().add(this);
    }

    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        World from = getWorld();
        place(event.getTo());
        if (from != getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    /**
     * The player is only removed: no kick or quit event fires and their location is not kept for a
     * rejoin, whereas on Bukkit a kick fires PlayerKickEvent and then PlayerQuitEvent.
     */
    public void kickPlayer(String reason) {
        System.out.println("[" + name + "] kicked: " + reason);
        Bukkit.removePlayer(this);
    }

    /** Printed with its channel; a BungeeCord Connect shows the server the proxy would send to. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        String text;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            text = in.readUTF() + " " + in.readUTF();
        } catch (IOException e) {
            text = message.length + " bytes";
        }
        System.out.println("[" + name + "] plugin message " + channel + ": " + text);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /**
         * Each component is sent as its own message line, while Bukkit sends all the components
         * given as one chat message.
         */
        public void sendMessage(BaseComponent... components) {
            for (BaseComponent component : components) {
                String click = component.getClickEvent() == null ? "" : " (click: " + component.getClickEvent().getValue() + ")";
                Player.this.sendMessage(component.toLegacyText() + click);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
