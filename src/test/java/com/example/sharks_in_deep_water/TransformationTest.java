package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransformationTest extends InGame {

    @Test
    void transformingCosts20SoulsForSpeedJumpAndInvisibility() {
        run("/superpower add soulphantom", "/superpower set soulphantom 30", "/superpower transform", "tick 1");
        assertEquals(10, score("souls"));
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertEquals(1, mentions("attribute " + id + " minecraft:generic.movement_speed modifier add"));
        assertEquals(1, mentions("attribute " + id + " minecraft:generic.jump_strength modifier add"));
        assertEquals(1, count("effect give " + id + " minecraft:invisibility 15 0 true"));
        assertEquals(15, TransformationHandler.getActiveRemaining(id), 0.5);
    }

    @Test
    void keyXTransformsASoulPhantomOnly() {
        run("/superpower set soulphantom 40", "key X");
        assertFalse(TransformationHandler.pendingTransform.containsKey(id));
        run("/superpower add soulphantom", "/superpower set soulphantom 40", "key X");
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertEquals(20, score("souls"));
    }

    @Test
    void thePendingTagTransformsOnce() {
        run("/superpower add soulphantom", "/superpower set soulphantom 40", "tag add soul_phantom_pending", "tick 1");
        assertTrue(tags().contains("soul_phantom_transformed"));
        assertFalse(tags().contains("soul_phantom_pending"));
        assertEquals(20, score("souls"));
    }

    @Test
    void aTransformationIsRefusedUnder20SoulsWhileActiveAndDuringTheCooldown() {
        run("/superpower transform");
        assertTrue(lastChat().startsWith("[failure]"));
        run("/superpower add soulphantom", "/superpower set soulphantom 19", "/superpower transform", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        run("/superpower set soulphantom 60", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        run("/superpower transform", "tick 1", "/superpower transform", "tick 1");
        assertEquals(40, score("souls"));
        run("/superpower remove soulphantom", "/superpower add soulphantom", "/superpower transform", "tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        assertEquals(40, score("souls"));
        assertEquals(60, TransformationHandler.getCooldownRemaining(id), 1);
    }

    @Test
    void theSoulFormEndsAfter15SecondsAndTheCooldownBegins() throws InterruptedException {
        run("/superpower add soulphantom", "/superpower set soulphantom 20", "/superpower transform", "tick 1");
        Thread.sleep(13_000);
        run("tick 1");
        assertTrue(tags().contains("soul_phantom_transformed"));
        Thread.sleep(2_000);
        run("tick 1");
        assertFalse(tags().contains("soul_phantom_transformed"));
        assertEquals(1, count("effect clear " + id + " minecraft:invisibility"));
        assertEquals(60, TransformationHandler.getCooldownRemaining(id), 1);
    }
}
