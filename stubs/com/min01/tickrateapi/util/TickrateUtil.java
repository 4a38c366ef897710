// Stand-in for the Tickrate API's TickrateUtil: keeps each entity's tickrate, 20 (the game's
// normal rate) unless set.
package com.min01.tickrateapi.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class TickrateUtil {

    private static final Map<UUID, Integer> TICKRATES = new ConcurrentHashMap<>();

    public static void setTickrate(Entity entity, int tickrate) {
        TICKRATES.put(entity.getUUID(), tickrate);
    }

    public static void resetTickrate(Entity entity) {
        TICKRATES.remove(entity.getUUID());
    }

    public static int getTickrate(Entity entity) {
        return TICKRATES.getOrDefault(entity.getUUID(), 20);
    }

    /** Nothing here sets a tickrate for a limited time, so there is never a timer to remove. */
    public static void removeTimer(UUID uuid) {
    }
}
