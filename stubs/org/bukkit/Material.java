// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit;

/**
 * Far fewer constants than Bukkit's Material: other names, such as OAK_LOG, give null from
 * getMaterial.
 */
public enum Material {
    AIR, STONE, GRASS_BLOCK, DIRT, BEDROCK, SOUL_SAND, NETHERRACK, END_STONE, BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, PAPER, BOOK, WRITABLE_BOOK, ARROW, BARRIER, EMERALD,
    GOLD_INGOT, DIAMOND, PLAYER_HEAD, COMPASS, CLOCK, NAME_TAG, OAK_SAPLING, ENDER_PEARL, ENDER_EYE, RED_BED,
    EXPERIENCE_BOTTLE, LIME_WOOL, RED_WOOL, YELLOW_WOOL, CHEST, OAK_SIGN, NETHER_STAR, IRON_BARS, ANVIL, BEACON,
    OAK_DOOR, HOPPER, OBSIDIAN;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }
}
