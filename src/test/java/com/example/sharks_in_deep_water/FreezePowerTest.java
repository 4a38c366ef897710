package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

class FreezePowerTest extends InGame {

    static final String UP = "scoreboard players add Dev freeze_pwr 10";
    static final String DOWN = "scoreboard players remove Dev freeze_pwr 10";

    /** Whether the notch was kept from the hotbar. */
    boolean scroll(double delta) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled();
    }

    @Test
    void theWheelRaisesAndLowersThePowerBy10Within0To100() throws InterruptedException {
        run("/superpower add timekeeper");
        Thread.sleep(60);
        run("scroll up", "tick 1");
        Thread.sleep(60);
        run("scroll down", "tick 1");
        assertEquals(List.of(UP, "execute if score Dev freeze_pwr matches 101.. run scoreboard players set Dev freeze_pwr 100",
                DOWN, "execute if score Dev freeze_pwr matches ..-1 run scoreboard players set Dev freeze_pwr 0"),
                game.server.gameCommands.stream().filter(command -> command.contains("Dev freeze_pwr")).toList());
    }

    @Test
    void theWheelIsKeptFromTheHotbarOnlyForATimeKeeperInTheWorldAndNotches50MsApartCount() throws InterruptedException {
        Thread.sleep(60);
        assertFalse(scroll(1));
        run("/superpower add timekeeper");
        game.mc.screen = new Object();
        assertFalse(scroll(1));
        game.mc.screen = null;
        assertTrue(scroll(1));
        assertTrue(scroll(-1));
        run("tick 1");
        assertEquals(1, count(UP));
        assertEquals(0, count(DOWN));
    }

    @Test
    void eachPressOfThePowerKeysRaisesOrLowersThePowerOnce() {
        press(TimeKeeperClientHandler.powerUpKey, 1);
        run("/superpower add timekeeper");
        press(TimeKeeperClientHandler.powerUpKey, 3);
        press(TimeKeeperClientHandler.powerDownKey, 1);
        game.mc.screen = new Object();
        press(TimeKeeperClientHandler.powerDownKey, 1);
        assertEquals(1, count(UP));
        assertEquals(1, count(DOWN));
    }
}
