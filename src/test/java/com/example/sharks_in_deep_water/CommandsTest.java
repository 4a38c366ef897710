/*
 * Drives the /superpower command from chat and checks its effects on the player's tags, scoreboard
 * objectives and chat replies. Each test gets a fresh world from InGame and runs script lines in
 * order through run. It then reads back tags(), score(...) and lastChat(), where refusals carry a
 * "[failure]" prefix. Add and remove are each repeated to check the duplicate and not-held
 * replies. The range tests confirm that a refused amount leaves the previous score unchanged.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

class CommandsTest extends InGame {

    @Test
    void loadingRegistersTheGrimoireTheSixKeysTheHudAndTheCommands() {
        assertInstanceOf(GrimoireItem.class, SharksInDeepWaterMod.GRIMOIRE.get());
        // Order follows Main.KEY_MAPPINGS registration. Each name loses its mod prefix and is
        // paired with TimeKeeperClientHandler.getKeyName, so the four abilities default to R, V, C
        // and X while both power keys start unbound.
        assertEquals(List.of("ability1 R", "ability2 V", "ability3 C", "ability4 X", "power_up Not bound", "power_down Not bound"),
                Main.KEY_MAPPINGS.stream().map(key -> key.getName().replace("key.sharks_in_deep_water.", "") + " "
                        + TimeKeeperClientHandler.getKeyName(key)).toList());
        assertEquals(Set.of(ResourceLocation.fromNamespaceAndPath("sharks_in_deep_water", "hud_overlay")),
                Main.GUI_LAYERS.keySet());
        assertTrue(game.server.getCommands().getDispatcher().hasCommand("superpower"));
    }

    @Test
    void helpListsTheSevenCommands() {
        run("/superpower help");
        // Help sends exactly seven chat lines, all starting with "/superpower ", so adding a
        // subcommand's help line changes this count.
        assertEquals(7, game.serverPlayer.chat.size());
        assertTrue(game.serverPlayer.chat.stream().allMatch(line -> line.startsWith("/superpower ")));
    }

    @Test
    void addingSoulPhantomTagsThePlayerAndMakesTheSoulsScore() {
        run("/superpower add soulphantom");
        assertTrue(tags().containsAll(Set.of("soul_phantom", "soul_phantom_has_power")));
        assertEquals(0, score("souls"));
        assertEquals("Soul Phantom power enabled!", lastChat());
        run("/superpower add soulphantom");
        assertEquals("[failure] You already have Soul Phantom power!", lastChat());
    }

    @Test
    void removingSoulPhantomEndsTheTransformationAndTakesTheFourTags() {
        run("/superpower remove soulphantom");
        assertEquals("[failure] You don't have Soul Phantom power!", lastChat());
        // This builds the fullest state removal must undo. The player is transformed (40 souls, 20
        // spent) with modifiers and effects applied after tick 1, and also has the
        // pending-transform tag queued. Removal must clear every tag, attribute modifier and
        // effect.
        run("/superpower add soulphantom", "/superpower set soulphantom 40", "/superpower transform", "tick 1",
                "tag add soul_phantom_pending", "/superpower remove soulphantom");
        assertEquals(Set.of(), tags());
        assertTrue(game.serverPlayer.modifiers.isEmpty() && game.serverPlayer.getActiveEffects().isEmpty());
        assertEquals("Soul Phantom power removed!", lastChat());
    }

    @Test
    void settingSoulsNeedsThePowerAndAnAmountFrom0To200() {
        run("/superpower set soulphantom 50");
        assertTrue(lastChat().startsWith("[failure]"));
        run("/superpower add soulphantom", "/superpower set soulphantom 200");
        // 200 is the inclusive top of the souls range, and set writes both the scoreboard and the
        // static currentSouls copy.
        assertEquals(200, score("souls"));
        assertEquals(200, SharksInDeepWaterMod.currentSouls);
        assertEquals("Souls set to 200", lastChat());
        // 201 and -1 sit just outside 0..200; the last check shows neither refused set touched the
        // stored 200.
        run("/superpower set soulphantom 201");
        assertTrue(lastChat().startsWith("[failure]"));
        run("/superpower set soulphantom -1");
        assertTrue(lastChat().startsWith("[failure]"));
        assertEquals(200, score("souls"));
    }

    @Test
    void addingTimeKeeperTagsThePlayerAndStartsThePowerAt50OnlyFromZero() {
        run("/superpower add timekeeper");
        assertTrue(tags().containsAll(Set.of("time_keeper", "tk_bossbar")));
        assertEquals(50, score("freeze_pwr"));
        assertEquals("Time Keeper power enabled!", lastChat());
        run("/superpower add timekeeper");
        assertEquals("[failure] You already have Time Keeper power!", lastChat());
        // Remove leaves freeze_pwr at 30, and add only starts the power at 50 from zero, so
        // re-adding keeps 30.
        run("/superpower set timekeeper 30", "/superpower remove timekeeper", "/superpower add timekeeper");
        assertEquals(30, score("freeze_pwr"));
    }

    @Test
    void removingTimeKeeperReleasesWhatItFrozeAndClearsItsTimers() {
        run("/superpower remove timekeeper");
        assertEquals("[failure] You don't have Time Keeper power!", lastChat());
        // At power 0, key R freezes both nearby zombies and key C stops the player's own clock, so
        // all three tickrates read 0 before removal.
        run("/superpower add timekeeper", "/superpower set timekeeper 0", "spawn minecraft:zombie 1 64 0",
                "spawn minecraft:zombie 0 64 1", "key R", "key C");
        assertEquals(List.of(0, 0, 0), List.of(tickrate(mob(1)), tickrate(mob(2)), tickrate(game.serverPlayer)));
        run("/superpower remove timekeeper");
        assertFalse(tags().contains("time_keeper") || tags().contains("tk_bossbar") || tags().contains("personal_time_active"));
        // Every entity the power froze must be fully let go. getOrDefault treats an absent NoAI as
        // 0, so either a removed or a zeroed flag passes.
        for (LivingEntity released : List.of(mob(1), mob(2), game.serverPlayer)) {
            assertEquals(20, tickrate(released));
            assertTrue(released.getActiveEffects().isEmpty());
            assertFalse(released.getTags().contains("time_frozen"));
            assertEquals(0, released.data.getOrDefault("NoAI", 0));
        }
        assertEquals("Time Keeper power removed!", lastChat());
        // Removal also clears the bubble's server cooldown, so this bubble is accepted and a
        // second "Time Bubble: " command follows the one from key R.
        run("/superpower add timekeeper");
        bubble();
        assertEquals(2, mentions("Time Bubble: "));
    }

    @Test
    void settingFreezePowerNeedsThePowerAndAnAmountFrom0To100() {
        run("/superpower set timekeeper 10");
        assertTrue(lastChat().startsWith("[failure]"));
        run("/superpower add timekeeper", "/superpower set timekeeper 100");
        assertEquals(100, score("freeze_pwr"));
        assertEquals("Freeze Power set to 100", lastChat());
        // 101 is one past the 0..100 freeze range; the refusal leaves 100 in place.
        run("/superpower set timekeeper 101");
        assertTrue(lastChat().startsWith("[failure]"));
        assertEquals(100, score("freeze_pwr"));
    }
}
