// Stand-in of the Minecraft server (the host, which no registry serves): it makes the main world,
// loads the plug-in that plugin.yml names and reads console lines from standard input, as the
// README lists them.
package org.bukkit.craftbukkit;

import com.valtaren.template.shadow.easylib.bridge.economy.EconomyManager;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;
import org.yaml.snakeyaml.Yaml;

public final class Main {
    private static JavaPlugin plugin;
    /** Where each player quit, within this run. */
    private static final Map<UUID, Location> left = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) handle(line.trim());
        }
        stop();
        System.exit(0);
    }

    /** Starts the main thread, makes the main world and enables the plug-in. */
    public static JavaPlugin boot() throws Exception {
        Bukkit.getScheduler().start();
        Bukkit.createWorld(new WorldCreator("world"));
        try (InputStream description = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(description);
            plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            String name = (String) yml.get("name");
            plugin.init(name, new java.io.File("plugins", name));
        }
        sync(() -> {
            plugin.onLoad();
            plugin.onEnable();
        });
        return plugin;
    }

    public static void stop() {
        sync(() -> plugin.onDisable());
    }

    /** Runs on the main thread and waits for it. */
    public static void sync(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            try {
                runnable.run();
            } finally {
                done.complete(null);
            }
        }, 0, 0);
        done.join();
    }

    /** One console line. */
    public static void handle(String line) {
        String[] words = line.split(" ", 3);
        if (line.startsWith("/")) {
            sync(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.substring(1)));
        } else if (words[0].equals("worlds")) {
            for (World world : Bukkit.getWorlds()) {
                System.out.println(world.getName() + " " + world.getEnvironment() + " seed " + world.getSeed() + " border "
                        + world.getWorldBorder().getSize() + " spawn " + world.getSpawnLocation());
            }
        } else if (words.length < 2) {
            System.out.println("Unknown console line: " + line);
        } else if (words[0].equals("join")) {
            join(words[1]);
        } else if (words[0].equals("quit")) {
            player(Bukkit.getPlayer(words[1]), "quit", "", line);
        } else {
            player(Bukkit.getPlayer(words[0]), words[1], words.length > 2 ? words[2] : "", line);
        }
    }

    private static void join(String name) {
        Player player = new Player(name);
        sync(() -> {
            Bukkit.addPlayer(player);
            // A returning player is placed where they quit earlier in this run, or else at the
            // first world's spawn; a real server reads the position from the world's saved player
            // data, so it survives a restart.
            Location last = left.remove(player.getUniqueId());
            World world = last == null ? null : Bukkit.getWorld(last.getWorld().getName());
            player.place(world == null ? Bukkit.getWorlds().get(0).getSpawnLocation() : new Location(world, last.getX(), last.getY(), last.getZ()));
            PlayerSpawnLocationEvent spawn = new PlayerSpawnLocationEvent(player, player.getLocation());
            Bukkit.getPluginManager().callEvent(spawn);
            if (!player.isOnline()) return;
            player.place(spawn.getSpawnLocation());
            // The join line is printed before PlayerJoinEvent and cannot be changed; in Bukkit the
            // join message belongs to the event, so handlers can change or clear it before it is
            // broadcast.
            System.out.println(name + " joined the game");
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        });
    }

    private static void player(Player player, String action, String rest, String line) {
        if (player == null) {
            System.out.println("No such player online: " + line);
        } else if (action.startsWith("/")) {
            sync(() -> Bukkit.dispatchCommand(player, (action + " " + rest).substring(1).trim()));
        } else if (action.equals("chat")) {
            Thread chat = new Thread(() -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    // Every online player gets the text in a fixed "<name> message" form; Bukkit's
                    // event also carries a format and a recipient set that handlers can change,
                    // which this stub event lacks.
                    for (Player online : Bukkit.getOnlinePlayers()) online.sendMessage("<" + player.getName() + "> " + event.getMessage());
                }
            }, "Async Chat Thread");
            chat.start();
            try {
                chat.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            sync(() -> act(player, action, rest, line));
        }
    }

    private static void act(Player player, String action, String rest, String line) {
        Inventory open = player.getOpenInventory();
        switch (action) {
            case "quit" -> {
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                left.put(player.getUniqueId(), player.getLocation());
                Bukkit.removePlayer(player);
                // The quit line is fixed, whereas Bukkit's PlayerQuitEvent carries a quit message
                // that handlers can change or clear.
                System.out.println(player.getName() + " left the game");
            }
            case "click" -> {
                String[] args = rest.split(" ");
                if (open == null) System.out.println(player.getName() + " has no open inventory");
                else Bukkit.getPluginManager().callEvent(new InventoryClickEvent(player, open, Integer.parseInt(args[0]),
                        args.length > 1 && args[1].equals("right"), args.length > 1 && args[1].equals("shift")));
            }
            case "gui" -> {
                if (open == null) {
                    System.out.println(player.getName() + " has no open inventory");
                    return;
                }
                System.out.println(open.getTitle());
                for (int slot = 0; slot < open.getSize(); slot++) {
                    ItemStack item = open.getItem(slot);
                    if (item == null || item.getType().isAir()) continue;
                    System.out.println("  " + slot + " " + item.getType() + " x" + item.getAmount() + " " + item.getItemMeta().getDisplayName()
                            + " " + item.getItemMeta().getLore());
                }
            }
            case "where" -> {
                Location location = player.getLocation();
                System.out.println(player.getName() + " in " + location + " " + player.getGameMode());
            }
            case "tp" -> {
                String[] args = rest.split(" ");
                World world = Bukkit.getWorld(args[0]);
                if (world == null) System.out.println("No such world loaded: " + args[0]);
                else if (args.length < 4) player.teleport(world.getSpawnLocation());
                else player.teleport(new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])));
            }
            case "interact" -> {
                PlayerInteractEvent event = new PlayerInteractEvent(player, player.getWorld().getBlockAt(player.getLocation().add(0, -1, 0)));
                Bukkit.getPluginManager().callEvent(event);
                System.out.println(player.getName() + " interact " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "money" -> EconomyManager.INSTANCE.getVault().give(player, Double.parseDouble(rest));
            case "points" -> EconomyManager.INSTANCE.getPlayerPoints().give(player, Double.parseDouble(rest));
            default -> System.out.println("Unknown console line: " + line);
        }
    }
}
