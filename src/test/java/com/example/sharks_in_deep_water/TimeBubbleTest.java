/*
 * Checks the time bubble. Key R freezes living things within three blocks of the caster's middle,
 * at a tickrate chosen from freeze power in bands of ten. It reports the count in a message and
 * starts client and server cooldowns. bubble queues the request straight on the server;
 * cleanupPlayerData clears server state so tests can cast again.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.LivingEntity;

class TimeBubbleTest extends InGame {

    @Test
    void keyRFreezesLivingThingsNearbyAndReportsTheCount() {
        // Without the power, key R starts no client cooldown.
        run("key R");
        assertTrue(TimeKeeperClientHandler.isTimeBubbleReady());
        // The zombie about 1.4 blocks away is frozen and the cow 6 away is not. Holding R for 3
        // ticks casts only once.
        run("/superpower add timekeeper", "/superpower set timekeeper 30", "spawn minecraft:zombie 1 64 1",
                "spawn minecraft:cow 6 64 0", "key R 3");
        assertTrue(mob(1).getTags().contains("time_frozen"));
        assertEquals(6, tickrate(mob(1)));
        assertFalse(mob(2).getTags().contains("time_frozen"));
        assertEquals(20, tickrate(mob(2)));
        assertEquals(1, mentions("{\"text\":\"1 entities frozen\",\"color\":\"white\"}"));
        assertEquals(20, TimeKeeperClientHandler.getTimeBubbleCooldownRemaining() / 1000.0, 0.5);
        // Server data is cleared but the client's 20 s cooldown still holds, so the second R sends
        // nothing.
        TimeKeeperHandler.cleanupPlayerData(id);
        run("key R");
        assertEquals(1, mentions("Time Bubble: "));
    }

    @Test
    void theFreezeTickrateFollowsThePowerInBandsOfTen() {
        run("/superpower add timekeeper");
        // Power 1 to 10 gives 1, 11 to 20 gives 3, 30 gives 6, 40 gives 10 and 50 gives 20. Above
        // that it is 24 for 51 to 60, then 4 more per band, up to 40 for 91 to 100.
        int[][] bands = {{1, 1}, {10, 1}, {11, 3}, {20, 3}, {30, 6}, {40, 10}, {50, 20}, {51, 24}, {60, 24},
                {70, 28}, {80, 32}, {90, 36}, {91, 40}, {100, 40}};
        for (int[] band : bands) {
            run("/superpower set timekeeper " + band[0], "spawn minecraft:zombie 1 64 0");
            // Clearing server data lifts the cooldown, so each round freezes the newest zombie at
            // that round's power.
            TimeKeeperHandler.cleanupPlayerData(id);
            bubble();
            assertEquals(band[1], tickrate(game.mobs.get(game.mobs.size() - 1)), "power " + band[0]);
        }
    }

    @Test
    void atPowerZeroTheBubbleStopsThemOutright() {
        run("/superpower add timekeeper", "/superpower set timekeeper 0", "spawn minecraft:zombie 1 64 0");
        bubble();
        LivingEntity zombie = mob(1);
        assertEquals(0, tickrate(zombie));
        assertEquals(1, zombie.data.get("NoAI"));
        // At 0 the mob gets NoAI and three 40-tick effects at amplifier 255.
        assertEquals("[minecraft:slowness 40t amplifier 255, minecraft:mining_fatigue 40t amplifier 255, "
                + "minecraft:weakness 40t amplifier 255]", zombie.getActiveEffects().toString());
    }

    @Test
    void aFirstBubbleBeforeThePowerIsSetUpFreezesAtTheStartingPower() {
        // With the objective present but no score, the starting power 50 applies. The mob is
        // tagged at tickrate 20 without NoAI.
        run("/scoreboard objectives add freeze_pwr dummy", "tag add time_keeper", "spawn minecraft:zombie 1 64 0");
        bubble();
        assertTrue(mob(1).getTags().contains("time_frozen"));
        assertEquals(20, tickrate(mob(1)));
        assertFalse(mob(1).data.containsKey("NoAI"));
    }

    @Test
    void theBubbleReachesThreeBlocksFromTheCastersMiddle() {
        // Reach is measured from the caster's middle. The zombie at height 64.9 and 3 along x is
        // inside. A zombie 3 away at foot level or about 3.11 away diagonally is outside.
        run("/superpower add timekeeper", "spawn minecraft:zombie 3 64.9 0", "spawn minecraft:zombie 2.2 64 2.2",
                "spawn minecraft:zombie 0 64 -3");
        bubble();
        assertEquals(List.of(true, false, false),
                game.mobs.stream().map(mob -> mob.getTags().contains("time_frozen")).toList());
    }

    @Test
    void theServerRefusesAnotherBubbleFor400Ticks() {
        run("/superpower add timekeeper");
        bubble();
        // 398 more ticks after the first cast is too soon; the next tick, 400 after, is accepted.
        run("tick 398");
        bubble();
        assertEquals(1, mentions("Time Bubble: "));
        bubble();
        assertEquals(2, mentions("Time Bubble: "));
    }
}
