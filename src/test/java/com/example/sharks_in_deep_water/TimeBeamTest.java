/*
 * Checks the time beam. Holding key V every 5 ticks freezes the nearest living thing in the
 * player's line of sight within fifteen blocks, at a tickrate set by freeze power. Each cast shows
 * up as a freeze_caster tag command. Tests either hold the key for a number of ticks or queue
 * pendingTimeBeam directly to test the server side alone.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TimeBeamTest extends InGame {

    @Test
    void holdingVFreezesTheNearestLivingThingInSightEvery5Ticks() {
        // Facing 0 0 looks along +z: the pig at 5 is first in line, the zombie at 10 is behind it
        // and the cow sits off to the side. Four ticks of V fire nothing; fourteen fire twice,
        // both at the pig, which freezes at 6 for power 30.
        run("/superpower add timekeeper", "/superpower set timekeeper 30", "look 0 0", "spawn minecraft:pig 0 64 5",
                "spawn minecraft:zombie 0 64 10", "spawn minecraft:cow 3 64 5", "key V 4");
        assertEquals(0, count("tag @s add freeze_caster"));
        run("key V 10");
        assertEquals(2, count("tag @s add freeze_caster"));
        assertEquals(List.of(6, 20, 20), game.mobs.stream().map(InGame::tickrate).toList());
        // The pig stays frozen 38 ticks after the key is let go and returns to 20 on the next.
        run("tick 38");
        assertEquals(6, tickrate(mob(1)));
        run("tick 1");
        assertEquals(20, tickrate(mob(1)));
    }

    @Test
    void theBeamReachesFifteenBlocksAndNeedsThePower() {
        // Without the power nothing fires, even at 14.9 blocks. With it, the 14.9 zombie freezes
        // and the one at 15.5 is out of reach.
        run("/superpower set timekeeper 30", "spawn minecraft:zombie 0 64 14.9", "key V 5");
        assertEquals(0, count("tag @s add freeze_caster"));
        run("/superpower add timekeeper", "/superpower set timekeeper 30", "spawn minecraft:zombie 0 64 15.5");
        TimeKeeperHandler.pendingTimeBeam.put(id, true);
        run("tick 1");
        assertEquals(List.of(6, 20), game.mobs.stream().map(InGame::tickrate).toList());
    }

    @Test
    void atPowerZeroTheBeamStopsItsTargetOutright() {
        run("/superpower add timekeeper", "/superpower set timekeeper 0", "spawn minecraft:zombie 0 64 5");
        TimeKeeperHandler.pendingTimeBeam.put(id, true);
        run("tick 1");
        assertEquals(0, tickrate(mob(1)));
        assertEquals(1, mob(1).data.get("NoAI"));
        assertEquals(3, mob(1).getActiveEffects().size());
    }

    @Test
    void aFirstBeamBeforeThePowerIsSetUpFreezesAtTheStartingPower() {
        // The objective and tag exist but hold no score, so the beam uses the starting power 50.
        // That tags the mob yet leaves its tickrate at 20 with no NoAI.
        run("/scoreboard objectives add freeze_pwr dummy", "tag add time_keeper", "spawn minecraft:zombie 0 64 5");
        TimeKeeperHandler.pendingTimeBeam.put(id, true);
        run("tick 1");
        assertTrue(mob(1).getTags().contains("time_frozen"));
        assertEquals(20, tickrate(mob(1)));
        assertFalse(mob(1).data.containsKey("NoAI"));
    }
}
