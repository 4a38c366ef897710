/*
 * Checks the Soul Phantom transformation. It costs 20 souls and grants speed and jump modifiers
 * plus invisibility for 15 seconds, then a 60-second cooldown begins. It can start from the
 * transform command, key X or the soul_phantom_pending tag, and takes effect on the next tick.
 * Refusals cover missing power, too few souls, an active form and the cooldown. Timing is real
 * time, so one test sleeps.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TransformationTest extends InGame {

    @Test
    void transformingCosts20SoulsForSpeedJumpAndInvisibility() {
        // 30 souls less the 20 cost leaves 10. The invisibility's 300 ticks match the 15 seconds
        // left.
        run("/superpower add soulphantom", "/superpower set soulphantom 30", "/superpower transform", "tick 1");
        assertEquals(10, score("souls"));
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertEquals(List.of("minecraft:generic.movement_speed soul_phantom_speed 0.8 multiply_base",
                "minecraft:generic.jump_strength soul_phantom_jump 1.0 multiply_base"), List.copyOf(game.serverPlayer.modifiers.values()));
        assertEquals("[minecraft:invisibility 300t amplifier 0]", game.serverPlayer.getActiveEffects().toString());
        assertEquals(15, TransformationHandler.getActiveRemaining(id), 0.5);
    }

    @Test
    void keyXTransformsASoulPhantomOnly() {
        // Without the power, key X queues nothing in pendingTransform.
        run("/superpower set soulphantom 40", "key X");
        assertFalse(TransformationHandler.pendingTransform.containsKey(id));
        run("/superpower add soulphantom", "/superpower set soulphantom 40", "key X");
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertEquals(20, score("souls"));
    }

    @Test
    void thePendingTagTransformsOnce() {
        // The tag is consumed as it transforms, so it can fire only once; 40 less 20 leaves 20.
        run("/superpower add soulphantom", "/superpower set soulphantom 40", "tag add soul_phantom_pending", "tick 1");
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertFalse(tags().contains("soul_phantom_pending"));
        assertEquals(20, score("souls"));
    }

    @Test
    void aTransformationIsRefusedUnder20SoulsWhileActiveAndDuringTheCooldown() {
        run("/superpower transform");
        assertTrue(lastChat().startsWith("[failure]"));
        // 19 is one under the cost, and raising souls later does not retry the refused request.
        run("/superpower add soulphantom", "/superpower set soulphantom 19", "/superpower transform", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        run("/superpower set soulphantom 60", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        // The second transform comes while the first is active and is refused, so only one 20 is
        // taken from 60.
        run("/superpower transform", "tick 1", "/superpower transform", "tick 1");
        assertEquals(40, score("souls"));
        // Removing and re-adding the power does not clear the cooldown that started when the form
        // ended, so 40 souls stay.
        run("/superpower remove soulphantom", "/superpower add soulphantom", "/superpower transform", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        assertEquals(40, score("souls"));
        assertEquals(60, TransformationHandler.getCooldownRemaining(id), 1);
    }

    @Test
    void theSoulFormEndsAfter15SecondsAndTheCooldownBegins() throws InterruptedException {
        run("/superpower add soulphantom", "/superpower set soulphantom 20", "/superpower transform", "tick 1");
        // The form lasts in wall-clock time, not ticks, so sleeping 13 s keeps it and 15 s in
        // total ends it.
        Thread.sleep(13_000);
        run("tick 1");
        assertTrue(tags().contains("soul_phantom_transformed"));
        Thread.sleep(2_000);
        run("tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        // Ending removes both modifiers and the invisibility, and starts the 60-second cooldown.
        assertTrue(game.serverPlayer.modifiers.isEmpty() && game.serverPlayer.getActiveEffects().isEmpty());
        assertEquals(60, TransformationHandler.getCooldownRemaining(id), 1);
    }
}
