/*
 * Checks how the mouse wheel and the two power keys step the Time Keeper's freeze_pwr score by 10,
 * clamped to 0..100. scroll posts a scroll event on the NeoForge bus and reports whether it was
 * cancelled, which keeps the notch from the hotbar. scrolled sleeps past the 50 ms gap before each
 * notch so it is counted. A non-null game.mc.screen makes both inputs pass through untouched.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

class FreezePowerTest extends InGame {

    /** Whether the notch was kept from the hotbar. */
    boolean scroll(double delta) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled();
    }

    /** The power after one notch of the wheel, 50 ms after the last. */
    int scrolled(String direction) throws InterruptedException {
        // 60 ms puts this notch more than 50 ms after the previous one, so the handler counts it
        // instead of dropping it.
        Thread.sleep(60);
        run("scroll " + direction, "tick 1");
        return score("freeze_pwr");
    }

    @Test
    void theWheelRaisesAndLowersThePowerBy10Within0To100() throws InterruptedException {
        run("/superpower add timekeeper");
        assertEquals(60, scrolled("up"));
        assertEquals(50, scrolled("down"));
        // 95 + 10 clamps to 100, and 5 - 10 clamps to 0.
        run("/superpower set timekeeper 95");
        assertEquals(100, scrolled("up"));
        run("/superpower set timekeeper 5");
        assertEquals(0, scrolled("down"));
    }

    @Test
    void theWheelIsKeptFromTheHotbarOnlyForATimeKeeperInTheWorldAndNotches50MsApartCount() throws InterruptedException {
        Thread.sleep(60);
        assertFalse(scroll(1));
        run("/superpower add timekeeper");
        game.mc.screen = new Object();
        assertFalse(scroll(1));
        game.mc.screen = null;
        // Both notches are cancelled, but they arrive within 50 ms. Only the first counts, so the
        // power ends at 60 rather than back at 50.
        assertTrue(scroll(1));
        assertTrue(scroll(-1));
        run("tick 1");
        assertEquals(60, score("freeze_pwr"));
    }

    @Test
    void eachPressOfThePowerKeysRaisesOrLowersThePowerOnce() {
        press(TimeKeeperClientHandler.powerUpKey, 1);
        run("/superpower add timekeeper");
        // Holding the key for three ticks counts as one press, so 50 becomes 60, not 80.
        press(TimeKeeperClientHandler.powerUpKey, 3);
        assertEquals(60, score("freeze_pwr"));
        press(TimeKeeperClientHandler.powerDownKey, 1);
        game.mc.screen = new Object();
        // With a screen open the second press is ignored, leaving the single step down to 50.
        press(TimeKeeperClientHandler.powerDownKey, 1);
        assertEquals(50, score("freeze_pwr"));
    }
}
