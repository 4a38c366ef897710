/*
 * Base for every test. It builds a fresh game, sets tickMillis to 0 so tick steps don't wait, and
 * runs one tick so the world is ready. Helpers run script lines in order and hold a key for a
 * number of ticks. Others read back the server player's scores, tags and last chat line, the
 * spawned mobs, entity tickrates, and the game commands the mod handed to the server.
 */
package com.example.sharks_in_deep_water;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.min01.tickrateapi.util.TickrateUtil;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.Scoreboard;

/** A new world from the stand-in game's start, with Dev on the ground; ticks don't wait. */
abstract class InGame {

    final Main game = new Main();
    /**
     * Key for the handlers' per-player maps such as pendingTimeBubble.
     */
    final UUID id = game.serverPlayer.getUUID();

    InGame() {
        game.tickMillis = 0;
        game.tick(1);
    }

    void run(String... lines) {
        try {
            for (String line : lines) game.run(line);
        } catch (IOException e) {
            // Wrapped unchecked so tests need no throws clause; the first failing line stops the
            // remaining ones.
            throw new UncheckedIOException(e);
        }
    }

    void press(KeyMapping key, int ticks) {
        key.setDown(true);
        game.tick(ticks);
        key.setDown(false);
        // One more tick after release so the key-up is seen before the next step.
        game.tick(1);
    }

    int score(String objective) {
        Scoreboard board = game.server.getScoreboard();
        // safeGetValue reads 0 when the player has no score yet, so an absent score and a zero
        // look alike.
        return ReadOnlyScoreInfo.safeGetValue(board.getPlayerScoreInfo(game.serverPlayer, board.getObjective(objective)));
    }

    Set<String> tags() {
        return game.serverPlayer.getTags();
    }

    String lastChat() {
        List<String> chat = game.serverPlayer.chat;
        // Throws if no chat line has been sent yet.
        return chat.get(chat.size() - 1);
    }

    LivingEntity mob(int number) {
        // Numbers are 1-based in spawn order, so mob(1) is the first spawned.
        return game.mobs.get(number - 1);
    }

    static int tickrate(Entity entity) {
        return TickrateUtil.getTickrate(entity);
    }

    /** How many times the mod handed the server this game command. */
    long count(String command) {
        return game.server.gameCommands.stream().filter(command::equals).count();
    }

    /** How many of the game commands handed on mention the text. */
    long mentions(String text) {
        return game.server.gameCommands.stream().filter(c -> c.contains(text)).count();
    }

    void bubble() {
        // Queues the bubble straight into the server map, skipping the key and the client
        // cooldown, so only the server's own rules decide.
        TimeKeeperHandler.pendingTimeBubble.put(id, true);
        run("tick 1");
    }
}
