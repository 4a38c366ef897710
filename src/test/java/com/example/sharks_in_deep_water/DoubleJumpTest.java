/*
 * Checks the Soul Phantom double jump. A second jump while airborne spends five souls, sets the
 * upward speed on both the client and server player, and zeroes fall distance on later ticks.
 * Tests chain jump, land and tick steps. They also put entries straight into
 * DoubleJumpHandler.pendingDoubleJump to show the server refuses a boost once the flight's jump is
 * spent or souls are short.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DoubleJumpTest extends InGame {

    @Test
    void jumpingAgainInTheAirBoostsForFiveSoulsWithFallProtection() {
        run("/superpower add soulphantom", "/superpower set soulphantom 12", "jump", "jump");
        // 12 souls minus the 5-soul cost leaves 7, and both sides of the game see the same 0.75
        // rise.
        assertEquals(7, score("souls"));
        assertEquals(0.75, game.player.getDeltaMovement().y);
        assertEquals(0.75, game.serverPlayer.getDeltaMovement().y);
        // Fall distance set after the boost is cleared on the next tick, so protection lasts
        // through the flight.
        game.serverPlayer.fallDistance = 4;
        run("tick 1");
        assertEquals(0, game.serverPlayer.fallDistance);
    }

    @Test
    void theDoubleJumpComesOncePerFlightAndNeedsFiveSouls() {
        run("/superpower add soulphantom", "/superpower set soulphantom 20", "jump", "jump");
        double rise = game.player.getDeltaMovement().y;
        run("jump");
        assertEquals(rise, game.player.getDeltaMovement().y);
        assertEquals(15, score("souls"));
        // A request injected past the client is still refused because this flight already used its
        // jump, so souls stay at 15.
        DoubleJumpHandler.pendingDoubleJump.put(id, true);
        run("tick 1");
        assertEquals(15, score("souls"));
        run("land", "tick 1", "jump", "jump");
        assertEquals(10, score("souls"));
        rise = game.player.getDeltaMovement().y;
        // With 4 souls, one under the cost, neither the client jump nor an injected request spends
        // souls or changes the rise.
        run("land", "tick 1", "/superpower set soulphantom 4", "jump", "jump");
        assertEquals(4, score("souls"));
        assertEquals(rise, game.player.getDeltaMovement().y);
        DoubleJumpHandler.pendingDoubleJump.put(id, true);
        run("tick 1");
        assertEquals(4, score("souls"));
    }

    @Test
    void takingOffWhileTransformedGivesFallProtection() {
        run("/superpower add soulphantom", "/superpower set soulphantom 20", "/superpower transform", "tick 1", "jump");
        game.serverPlayer.fallDistance = 6;
        run("tick 1");
        assertEquals(0, game.serverPlayer.fallDistance);
        // Once the power is removed, taking off gives no protection, so the fall distance of 6
        // survives the tick.
        run("land", "tick 1", "/superpower remove soulphantom", "jump");
        game.serverPlayer.fallDistance = 6;
        run("tick 1");
        assertEquals(6, game.serverPlayer.fallDistance);
    }
}
