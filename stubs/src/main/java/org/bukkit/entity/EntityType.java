// Stand-in for the Bukkit API.
package org.bukkit.entity;

public enum EntityType {
    ENDER_DRAGON, SLIME, COW, BLAZE, ENDERMAN, SPIDER, SQUID, BAT, IRON_GOLEM, OCELOT, CHICKEN, SNOWMAN, WITCH, PIG_ZOMBIE, PIG, VILLAGER, GHAST, PLAYER, ZOMBIE
}
