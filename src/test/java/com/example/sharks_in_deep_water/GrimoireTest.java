/*
 * Checks the grimoire. Holding it tags a Soul Phantom. A queued soul wave spends 10 souls to push
 * living things within 5 blocks away and upward. Its cover bones swing open frame by frame while
 * it is held and close again when it is not. Each "hud" step renders a frame into the temporary
 * directory, and covers reads the bone rotations back from the GeckoLib renderer.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

class GrimoireTest extends InGame {

    @TempDir
    Path dir;

    @Test
    void holdingTheGrimoireMarksASoulPhantom() {
        // Holding the book without the power adds no tag; the tag is also dropped again once the
        // hand is empty.
        run("hold grimoire", "tick 1");
        assertFalse(tags().contains("soul_phantom_has_grimoire"));
        run("/superpower add soulphantom", "tick 1");
        assertTrue(tags().contains("soul_phantom_has_grimoire"));
        run("hold nothing", "tick 1");
        assertFalse(tags().contains("soul_phantom_has_grimoire"));
    }

    @Test
    void theSoulWavePushesLivingThingsWithin5BlocksAwayAndUpFor10Souls() {
        // The zombie 3 blocks away is inside the 5-block reach and the one 6 away is outside; 19
        // souls minus 10 leaves 9.
        run("/superpower add soulphantom", "/superpower set soulphantom 19", "spawn minecraft:zombie 3 64 0",
                "spawn minecraft:zombie 0 64 -6", "tag add soul_wave_pending", "tick 1");
        assertEquals(9, score("souls"));
        // The push points away from the player along x with an upward part, and hurtMarked is set
        // so the changed motion is sent on.
        assertEquals("(2.00, 0.50, 0.00)", mob(1).getDeltaMovement().toString());
        assertTrue(mob(1).hurtMarked);
        assertEquals("(0.00, 0.00, 0.00)", mob(2).getDeltaMovement().toString());
        // With 9 souls, under the 10 needed, the second wave is refused. The pending tag is still
        // consumed and the zeroed motion stays.
        mob(1).setDeltaMovement(0, 0, 0);
        run("tag add soul_wave_pending", "tick 1");
        assertEquals(9, score("souls"));
        assertFalse(tags().contains("soul_wave_pending"));
        assertEquals("(0.00, 0.00, 0.00)", mob(1).getDeltaMovement().toString());
    }

    @Test
    void theCoversOpenWhileTheGrimoireIsHeldAndCloseOtherwise() {
        List<GeoBone> bones = ((GeoItemRenderer<?>) game.grimoireRenderer).getBones();
        run("hold grimoire");
        // Each frame moves each cover by 1.75, so two frames give 3.50. Twenty more would reach
        // 38.5 but stop at 35, and one frame without the book takes it back to 33.25.
        for (int frame = 0; frame < 2; frame++) run("hud " + dir.resolve("frame.png"));
        assertEquals("left_covers 3.50 right_covers -3.50", covers(bones));
        for (int frame = 0; frame < 20; frame++) run("hud " + dir.resolve("frame.png"));
        assertEquals("left_covers 35.00 right_covers -35.00", covers(bones));
        run("hold nothing", "hud " + dir.resolve("frame.png"));
        assertEquals("left_covers 33.25 right_covers -33.25", covers(bones));
    }

    /**
     * Joins each bone's name and Y rotation, at two decimals, into one space-separated line in
     * bone order.
     */
    static String covers(List<GeoBone> bones) {
        StringBuilder text = new StringBuilder();
        for (GeoBone bone : bones) text.append(String.format(" %s %.2f", bone.getName(), bone.getRotY()));
        return text.toString().trim();
    }
}
