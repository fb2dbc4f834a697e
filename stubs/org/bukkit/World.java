// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
// A flat world kept in memory: stone below y 64, air above, with the blocks that were set; its
// seed and spawn are kept in the folder's level.dat, and, as on a real server, the creator's
// environment (normal when none is given) picks the dimension that is loaded.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final File folder;
    private final Environment environment;
    private final long seed;
    private final String generator;
    private Location spawn;
    private final WorldBorder border = new WorldBorder();
    private final Map<GameRule<?>, Object> rules = new ConcurrentHashMap<>();
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long time;
    private boolean keepSpawnInMemory = true;

    World(WorldCreator creator, File folder) {
        this.name = creator.name();
        this.folder = folder;
        Properties level = new Properties();
        File file = new File(folder, "level.dat");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                level.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.environment = creator.environment() == null ? Environment.NORMAL : creator.environment();
        Long wanted = creator.seed();
        this.seed = Long.parseLong(level.getProperty("seed", String.valueOf(wanted == null ? new java.util.Random().nextLong() : wanted)));
        this.generator = level.getProperty("generator", String.valueOf(creator.generator()));
        this.spawn = new Location(this, Double.parseDouble(level.getProperty("spawnX", "0.5")),
                Double.parseDouble(level.getProperty("spawnY", "64")), Double.parseDouble(level.getProperty("spawnZ", "0.5")));
        border.setCenter(new Location(this, 0, 0, 0));
        save();
    }

    void save() {
        folder.mkdirs();
        Properties level = new Properties();
        level.setProperty("environment", environment.name());
        level.setProperty("seed", String.valueOf(seed));
        level.setProperty("generator", generator);
        level.setProperty("spawnX", String.valueOf(spawn.getX()));
        level.setProperty("spawnY", String.valueOf(spawn.getY()));
        level.setProperty("spawnZ", String.valueOf(spawn.getZ()));
        try (FileWriter writer = new FileWriter(new File(folder, "level.dat"))) {
            level.store(writer, "stand-in world");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() { return name; }
    public File getWorldFolder() { return folder; }
    public Environment getEnvironment() { return environment; }
    public long getSeed() { return seed; }
    public String getGenerator() { return generator; }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * Returns the live list, which Bukkit.removePlayer edits, whereas a Bukkit world hands out a
     * new list on each call.
     */
    public List<Player> getPlayers() { return players; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean getKeepSpawnInMemory() { return keepSpawnInMemory; }
    public void setKeepSpawnInMemory(boolean keep) { this.keepSpawnInMemory = keep; }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public boolean setSpawnLocation(Location location) {
        spawn = new Location(this, location.getX(), location.getY(), location.getZ());
        save();
        return true;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) rules.get(rule);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }
}
