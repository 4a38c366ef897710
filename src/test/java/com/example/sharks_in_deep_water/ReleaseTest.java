/*
 * Checks every way a frozen mob is let go: the freeze running out, a hit leaving it at half a
 * heart or less, death, a tag loaded without its end time, and the per-tick low-health sweep.
 * freeze adds the Time Keeper power at a given level and casts a bubble on mobs already spawned.
 * assertReleased states the full released state.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.LivingEntity;

class ReleaseTest extends InGame {

    /** Freezes the mobs spawned so far at that power. */
    void freeze(int power) {
        run("/superpower add timekeeper", "/superpower set timekeeper " + power);
        bubble();
    }

    /** Tickrate back, NoAI off, effects cleared, time_frozen removed. */
    static void assertReleased(LivingEntity mob) {
        assertEquals(20, tickrate(mob));
        assertEquals(0, mob.data.getOrDefault("NoAI", 0));
        assertTrue(mob.getActiveEffects().isEmpty());
        assertFalse(mob.getTags().contains("time_frozen"));
    }

    @Test
    void aFreezeRunsOutAfter140Ticks() {
        run("spawn minecraft:zombie 1 64 0");
        freeze(0);
        // 139 ticks later the mob is still stopped; the 140th tick releases it.
        run("tick 139");
        assertEquals(0, tickrate(mob(1)));
        assertEquals(1, mob(1).data.get("NoAI"));
        run("tick 1");
        assertReleased(mob(1));
    }

    @Test
    void aHitLeavingHalfAHeartOrLessReleasesAndEndsTheFreeze() {
        // Each zombie has 3 health. Losing 2.4 leaves 0.6, over half a heart, so it stays frozen.
        // Losing 2.6 leaves 0.4, which releases at once and drops the tag on the next tick.
        run("spawn minecraft:zombie 1 64 0 3", "spawn minecraft:zombie 1 64 0 3");
        freeze(0);
        run("hit 1 2.4", "hit 2 2.6");
        assertEquals(List.of(0, 20), game.mobs.stream().map(InGame::tickrate).toList());
        assertTrue(mob(2).getActiveEffects().isEmpty());
        run("tick 1");
        assertTrue(mob(1).getTags().contains("time_frozen"));
        assertReleased(mob(2));
    }

    @Test
    void deathReleases() {
        run("spawn minecraft:zombie 1 64 0");
        freeze(30);
        run("hit 1 20");
        assertEquals(20, tickrate(mob(1)));
        // Death puts the tickrate back to 20 and drops the tag; DeathTime then reads 20.
        assertEquals(20, mob(1).data.get("DeathTime"));
        assertFalse(mob(1).getTags().contains("time_frozen"));
    }

    @Test
    void aThingLoadedFrozenWithoutItsEndTimeIsReleased() {
        run("spawn minecraft:zombie 1 64 0");
        // As a save keeps it: the tag and NoAI stay with the mob, the end time is lost.
        mob(1).addTag("time_frozen");
        mob(1).data.put("NoAI", 1);
        // With no stored end time, two ticks are enough for the tagged mob to be let go.
        run("tick 2");
        assertReleased(mob(1));
    }

    @Test
    void everyTickSweepsFrozenThingsLeftWithHalfAHeartOrLess() {
        // At 0.5 health the freeze tick's own sweep releases the mob, while 0.6 keeps it frozen.
        run("spawn minecraft:zombie 1 64 0 0.5", "spawn minecraft:zombie 1 64 0 0.6");
        freeze(0);
        assertReleased(mob(1));
        assertTrue(mob(2).getTags().contains("time_frozen"));
        assertEquals(0, tickrate(mob(2)));
    }
}
