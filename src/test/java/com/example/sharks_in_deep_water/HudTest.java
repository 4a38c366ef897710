/*
 * Renders HUD frames to an image file and checks the drawn strings and chosen pixels for each
 * power. frame runs a "hud" step and returns the strings in drawing order. pixel reads an ARGB
 * value from that image, so tests compare fixed positions against bar fills and the READY and USED
 * values of the ability squares.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest extends InGame {

    /**
     * Pixel values expected in an ability square when the ability can be used and after it has
     * been spent.
     */
    static final int READY = 0xFF888888;
    static final int USED = 0xFF333333;

    @TempDir
    Path dir;

    List<String> frame() {
        run("hud " + dir.resolve("frame.png"));
        return game.frame.strings;
    }

    int pixel(int x, int y) {
        return game.frame.getImage().getRGB(x, y);
    }

    @Test
    void withoutAPowerTheHudDrawsNothing() {
        assertEquals(List.of(), frame());
        // With no power, both bar positions match the top-left background pixel, so nothing is
        // drawn there.
        assertEquals(pixel(0, 0), pixel(10, 185));
        assertEquals(pixel(0, 0), pixel(395, 185));
    }

    @Test
    void aSoulPhantomSeesTheSoulsBarAndTheTransformSquare() {
        run("/superpower add soulphantom");
        assertEquals(List.of("0", "Souls"), frame());
        // The frame reads the server's scoreboard without adding a score to it.
        assertNull(game.server.getScoreboard().getPlayerScoreInfo(game.serverPlayer,
                game.server.getScoreboard().getObjective("souls")));
        run("/superpower set soulphantom 100");
        assertEquals(List.of("100", "Souls"), frame());
        // At 100 of the 200 cap the souls bar is filled at row 185 but not at row 115 higher up.
        assertEquals(0xFF4444FF, pixel(10, 185));
        assertNotEquals(0xFF4444FF, pixel(10, 115));
        assertEquals(READY, pixel(7, 219));
        run("/superpower transform", "tick 1");
        // The third string gives the remaining soul form time to a tenth of a second; 14.x or 15.x
        // allows for real time passing.
        assertTrue(frame().get(2).matches("Soul Form: 1[45]\\.\\ds"));
        assertEquals(USED, pixel(7, 219));
    }

    @Test
    void aTimeKeeperSeesThePowerBarTheAbilitiesWithTheirKeysAndTheCooldowns() {
        run("/superpower add timekeeper");
        assertEquals(List.of("50", "PWR", "PWR: 50", "R", "V", "C", "Bubble: READY  |  Personal: READY"), frame());
        assertEquals(0xFF44FF44, pixel(395, 185));
        assertEquals(List.of(READY, READY, READY), List.of(pixel(378, 219), pixel(390, 219), pixel(402, 219)));
        // R and C are spent and V is held down across the frame, so all three squares read USED.
        // The "Personal Time Active" line pushes the cooldown line to index 7.
        run("key R", "key C");
        TimeKeeperClientHandler.ability2Key.setDown(true);
        List<String> strings = frame();
        TimeKeeperClientHandler.ability2Key.setDown(false);
        assertEquals("Personal Time Active", strings.get(6));
        // The bubble and personal cooldowns round down to 18–19 and 33–34 seconds while the frame
        // is drawn.
        assertTrue(strings.get(7).matches("Bubble: 1[89]s  \\|  Personal: 3[34]s"));
        assertEquals(List.of(USED, USED, USED), List.of(pixel(378, 219), pixel(390, 219), pixel(402, 219)));
    }
}
