package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReleaseTest extends InGame {

    /** Freezes the mobs spawned so far at tickrate 6. */
    void freeze() {
        run("/superpower add timekeeper", "/superpower set timekeeper 30");
        bubble();
    }

    String selector(int mob) {
        return "@e[tag=time_frozen,uuid=" + mob(mob).getUUID() + "]";
    }

    @Test
    void aFreezeRunsOutAfter140Ticks() {
        run("spawn minecraft:zombie 1 64 0");
        freeze();
        run("tick 139");
        assertEquals(6, tickrate(mob(1)));
        run("tick 1");
        assertEquals(20, tickrate(mob(1)));
        String frozen = selector(1);
        assertEquals(List.of("data merge entity " + frozen + " {NoAI:0b}", "data merge entity " + frozen + " {maxHurtResistantTime:20}",
                "effect clear " + frozen, "tag " + frozen + " remove time_frozen"),
                game.server.gameCommands.stream().filter(command -> command.contains(frozen)).toList());
    }

    @Test
    void aHitLeavingHalfAHeartOrLessReleasesAndEndsTheFreeze() {
        run("spawn minecraft:zombie 1 64 0 3", "spawn minecraft:zombie 1 64 0 3");
        freeze();
        run("hit 1 2.4", "hit 2 2.5");
        assertEquals(List.of(6, 20), game.mobs.stream().map(InGame::tickrate).toList());
        assertEquals(1, count("data merge entity " + selector(2) + " {NoAI:0b}"));
        assertEquals(1, count("effect clear " + selector(2)));
        run("tick 140");
        assertEquals(1, count("effect clear " + selector(2)));
        assertEquals(0, count("tag " + selector(2) + " remove time_frozen"));
    }

    @Test
    void deathReleases() {
        run("spawn minecraft:zombie 1 64 0");
        freeze();
        run("hit 1 20");
        assertEquals(20, tickrate(mob(1)));
        assertEquals(1, count("data merge entity " + selector(1) + " {DeathTime:20}"));
        assertEquals(1, count("tag " + selector(1) + " remove time_frozen"));
    }

    @Test
    void everyTickSweepsFrozenThingsLeftWithHalfAHeartOrLess() {
        int before = game.server.gameCommands.size();
        run("tick 1");
        assertTrue(game.server.gameCommands.subList(before, game.server.gameCommands.size()).containsAll(List.of(
                "execute as @e[tag=time_frozen] store result score @s frozen_health run data get entity @s Health 100",
                "execute as @e[tag=time_frozen] if score @s frozen_health matches 1..50 run setTickrate @s",
                "execute as @e[tag=time_frozen] if score @s frozen_health matches 1..50 run tag @s remove time_frozen",
                "execute as @e[tag=time_frozen] if score @s frozen_health matches 0 run tag @s remove time_frozen")));
    }
}
