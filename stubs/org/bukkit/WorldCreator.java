// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

public class WorldCreator {
    private final String name;
    private World.Environment environment;
    private WorldType type = WorldType.NORMAL;
    private Long seed;
    private String generator;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public WorldType type() { return type; }
    public Long seed() { return seed; }
    public String generator() { return generator; }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public WorldCreator seed(long seed) {
        this.seed = seed;
        return this;
    }

    public WorldCreator generator(String generator) {
        this.generator = generator;
        return this;
    }

    /**
     * The flag is dropped in this stub, whereas Bukkit's creator keeps it for the world it makes.
     */
    public WorldCreator generateStructures(boolean generate) {
        return this;
    }
}
