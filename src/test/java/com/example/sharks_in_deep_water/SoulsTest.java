/*
 * Checks how a Soul Phantom earns souls. Killing a listed mob adds its soul value to the last
 * attacker holding the power. The total stops at 200 and is clamped back each tick while the power
 * is held. Hits and kills come from "hit" steps or direct hurt calls. Scores are read from the
 * souls objective and the static currentSouls copy.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.scores.Scoreboard;

class SoulsTest extends InGame {

    @Test
    void killingAMobGivesItsSoulValue() {
        // The ravager survives the first hit and dies on the second, which pays 15 souls.
        run("/superpower add soulphantom", "spawn minecraft:ravager 2 64 0", "hit 1 5", "hit 1 100");
        assertEquals(15, score("souls"));
        assertEquals(15, SharksInDeepWaterMod.currentSouls);
    }

    @Test
    void soulsStopAt200AndZeroValueOrUnlistedMobsGiveNone() {
        // The fox, snow golem and giant pay nothing, so 190 stays. A ravager's 15 then stops at
        // 200, and a warden takes a fresh 0 straight to the cap.
        run("/superpower add soulphantom", "/superpower set soulphantom 190", "spawn minecraft:fox 1 64 0",
                "spawn minecraft:snow_golem 1 64 0", "spawn minecraft:giant 1 64 0", "hit 1 100", "hit 2 100", "hit 3 100");
        assertEquals(190, score("souls"));
        run("spawn minecraft:ravager 1 64 0", "hit 4 100");
        assertEquals(200, score("souls"));
        run("/superpower set soulphantom 0", "spawn minecraft:warden 1 64 0", "hit 5 100");
        assertEquals(200, score("souls"));
    }

    @Test
    void theLastPoweredAttackerGetsTheSouls() {
        // A second player joins so two attackers can share the same mobs.
        ServerPlayer alex = new ServerPlayer(game.server.overworld(), UUID.randomUUID(), "Alex");
        game.server.getPlayerList().placeNewPlayer(alex);
        run("/superpower add soulphantom", "spawn minecraft:witch 1 64 0", "spawn minecraft:zombie 1 64 0",
                "hit 1 1", "hit 2 1");
        alex.addTag("soul_phantom");
        // The second player hits the witch once while holding the power tag, then finishes both
        // mobs without it. The witch's 5 souls go to that player, and the zombie's soul goes back
        // to the first player, the last powered attacker there.
        mob(1).hurt(new DamageSource(alex), 1);
        alex.removeTag("soul_phantom");
        mob(1).hurt(new DamageSource(alex), 100);
        mob(2).hurt(new DamageSource(alex), 100);
        Scoreboard board = game.server.getScoreboard();
        assertEquals(5, board.getOrCreatePlayerScore(alex, board.getObjective("souls")).get());
        assertEquals(1, score("souls"));
    }

    @Test
    void aSoulPhantomsScoreOver200IsClampedEachTick() {
        run("/superpower add soulphantom");
        Scoreboard board = game.server.getScoreboard();
        // A score forced to 250 is clamped to 200 on the next tick and currentSouls follows. After
        // removal the same 250 is left alone.
        board.getOrCreatePlayerScore(game.serverPlayer, board.getObjective("souls")).set(250);
        run("tick 1");
        assertEquals(200, score("souls"));
        assertEquals(200, SharksInDeepWaterMod.currentSouls);
        run("/superpower remove soulphantom");
        board.getOrCreatePlayerScore(game.serverPlayer, board.getObjective("souls")).set(250);
        run("tick 1");
        assertEquals(250, score("souls"));
    }
}
