// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// One server in this JVM: its worlds, players, plug-in manager, messenger, scheduler and commands.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final List<World> worlds = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private static final File userCache = new File(getWorldContainer(), "usercache.properties");
    private static final Map<UUID, String> names = readNames();
    private static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final PluginManager pluginManager = new PluginManager();
    private static final Messenger messenger = new Messenger();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final CommandMap commandMap = new CommandMap();

    private Bukkit() {
    }

    public static File getWorldContainer() { return new File("."); }
    public static List<World> getWorlds() { return new ArrayList<>(worlds); }
    public static ConsoleCommandSender getConsoleSender() { return console; }
    public static PluginManager getPluginManager() { return pluginManager; }
    public static Messenger getMessenger() { return messenger; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static CommandMap getCommandMap() { return commandMap; }
    /**
     * Always survival in this stub, whereas Bukkit returns the game mode set in the server's
     * properties.
     */
    public static GameMode getDefaultGameMode() { return GameMode.SURVIVAL; }
    public static boolean isPrimaryThread() { return scheduler.isMainThread(); }
    public static Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /**
     * Here the name must match exactly, case included, whereas the Bukkit server looks worlds up
     * by lower-cased name.
     */
    public static World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) return world;
        }
        return null;
    }

    /** Loads the world whose folder exists, or creates it. */
    public static synchronized World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world == null) {
            world = new World(creator, new File(getWorldContainer(), creator.name()));
            worlds.add(world);
        }
        return world;
    }

    public static synchronized boolean unloadWorld(World world, boolean save) {
        if (!world.getPlayers().isEmpty() || worlds.indexOf(world) == 0) return false;
        if (save) world.save();
        return worlds.remove(world);
    }

    /**
     * The holder argument is ignored in this stub, whereas Bukkit keeps it as the holder of the
     * inventory it creates.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return commandMap.dispatch(sender, commandLine);
    }

    /**
     * Here only a whole name matches, ignoring case, whereas Bukkit also returns an online player
     * whose name starts with the given text.
     */
    public static Player getPlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public static Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** Offline-mode UUIDs, as a server without a login service gives them. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        if (online != null) return online;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        names.putIfAbsent(uuid, name);
        return getOfflinePlayer(uuid);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = players.get(uuid);
        if (online != null) return online;
        return new OfflinePlayer() {
            public UUID getUniqueId() { return uuid; }
            public String getName() { return names.get(uuid); }
            public boolean isOnline() { return players.containsKey(uuid); }
            public Player getPlayer() { return players.get(uuid); }
            public boolean equals(Object o) { return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(uuid); }
            public int hashCode() { return uuid.hashCode(); }
        };
    }

    /** The last name of every player who ever joined, kept in the server folder as a real server's user cache. */
    private static Map<UUID, String> readNames() {
        Map<UUID, String> read = new ConcurrentHashMap<>();
        Properties cache = new Properties();
        try (FileReader reader = new FileReader(userCache)) {
            cache.load(reader);
        } catch (IOException e) {
            return read;
        }
        cache.forEach((uuid, name) -> read.put(UUID.fromString((String) uuid), (String) name));
        return read;
    }

    /** The server's side of a login: the player is known, online and placed. */
    public static void addPlayer(Player player) {
        names.put(player.getUniqueId(), player.getName());
        players.put(player.getUniqueId(), player);
        Properties cache = new Properties();
        names.forEach((uuid, name) -> cache.setProperty(uuid.toString(), name));
        try (FileWriter writer = new FileWriter(userCache)) {
            cache.store(writer, "stand-in user cache");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's side of a logout: the player leaves the list and their world. */
    public static void removePlayer(Player player) {
        players.remove(player.getUniqueId());
        player.getWorld().getPlayers().remove(player);
    }
}
