/*
 * Checks the Time Keeper's personal time, which sets the player's own tickrate from freeze power
 * for a fixed span. Requests come either from key C or from personalTime, which skips the client
 * and queues the request straight on the server. Tests use cleanupPlayerData to clear server state
 * between casts. count and mentions read the game commands the mod issued.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PersonalTimeTest extends InGame {

    void personalTime() {
        TimeKeeperHandler.pendingPersonalTime.put(id, true);
        run("tick 1");
    }

    @Test
    void keyCSetsThePlayersOwnTickrateFor300Ticks() {
        run("/superpower add timekeeper", "/superpower set timekeeper 60", "key C");
        assertTrue(tags().contains("personal_time_active"));
        assertEquals(25, tickrate(game.serverPlayer));
        // The rate holds through 298 more ticks and the next one ends it, making 300 ticks in all.
        run("tick 298");
        assertEquals(25, tickrate(game.serverPlayer));
        run("tick 1");
        assertFalse(tags().contains("personal_time_active"));
        assertEquals(20, tickrate(game.serverPlayer));
        // Ending issues exactly one command restoring maxHurtResistantTime to 20.
        assertEquals(1, count("data merge entity @s {maxHurtResistantTime:20}"));
        assertEquals(35, TimeKeeperClientHandler.getPersonalTimeCooldownRemaining() / 1000.0, 1);
        // Clearing server data leaves the client cooldown running, so key C still sends nothing.
        TimeKeeperHandler.cleanupPlayerData(id);
        run("key C");
        assertFalse(tags().contains("personal_time_active"));
    }

    @Test
    void thePersonalTickrateRisesBy5PerBandAbove50() {
        run("/superpower add timekeeper");
        // Pairs of power and expected tickrate. Up to 50 the rates match the bubble's bands (1, 3,
        // 20). Above 50 they climb by 5 per band of ten from 25 at 51, so 91 and 100 both give 45.
        int[][] bands = {{10, 1}, {20, 3}, {50, 20}, {51, 25}, {70, 30}, {80, 35}, {90, 40}, {91, 45}, {100, 45}};
        for (int[] band : bands) {
            run("/superpower set timekeeper " + band[0]);
            TimeKeeperHandler.cleanupPlayerData(id);
            personalTime();
            assertEquals(band[1], tickrate(game.serverPlayer), "power " + band[0]);
        }
    }

    @Test
    void atPowerZeroPersonalTimeStopsThePlayerAndKeepsTheEffectsOn() {
        run("/superpower add timekeeper", "/superpower set timekeeper 0");
        personalTime();
        assertEquals(0, tickrate(game.serverPlayer));
        // At power 0 every tick resends maxHurtResistantTime:0 and puts the three effects back
        // after they are removed, so five ticks add five commands.
        long hits = count("data merge entity @s {maxHurtResistantTime:0}");
        game.serverPlayer.removeAllEffects();
        run("tick 5");
        assertEquals(hits + 5, count("data merge entity @s {maxHurtResistantTime:0}"));
        assertEquals(3, game.serverPlayer.getActiveEffects().size());
    }

    @Test
    void theServerRefusesPersonalTimeFor700Ticks() {
        run("/superpower add timekeeper");
        personalTime();
        // A request 699 ticks after the first is refused; one tick later, at 700, the server
        // accepts it.
        run("tick 698");
        personalTime();
        assertEquals(1, mentions("Personal Time: "));
        personalTime();
        assertEquals(2, mentions("Personal Time: "));
    }
}
