/*
 * Runs a timed transformation for server players that costs souls. A request comes either from the
 * pendingTransform map or from a "soul_phantom_pending" entity tag, and the player's next tick
 * consumes it and starts the transformation. Starting deducts souls from the "souls" scoreboard,
 * records an end time, and applies speed, jump and invisibility through server commands. The same
 * tick handler ends the transformation once that time passes, undoes the effects and starts a
 * cooldown. All timing state is wall-clock milliseconds in concurrent maps keyed by player UUID.
 */
package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class TransformationHandler {

    /** Pending transformation requests; consumed on the player's next tick. */
    static final Map<UUID, Boolean> pendingTransform = new ConcurrentHashMap<>();

    /**
     * Epoch-millisecond end times. endTransformation removes an entry, while cooldownUntil entries
     * are only overwritten, so an expired cooldown simply compares as past.
     */
    private static final Map<UUID, Long> activeUntil  = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> cooldownUntil = new ConcurrentHashMap<>();

    private static final long DURATION_MS = 15_000L;
    private static final long COOLDOWN_MS = 60_000L;
    private static final int  SOUL_COST   = 20;
    private static final String TAG_TRANSFORMED = "soul_phantom_transformed";

    // ── public query helpers ──────────────────────────────────────────────────
    public static boolean isTransformed(UUID id) {
        Long end = activeUntil.get(id);
        return end != null && end > System.currentTimeMillis();
    }

    public static double getActiveRemaining(UUID id) {
        Long end = activeUntil.get(id);
        if (end == null) return 0;
        // Converts milliseconds to seconds, so 4,500 ms left gives 4.5. The result is clamped to 0
        // when the end has passed but the tick has not yet removed the entry.
        return Math.max(0, (end - System.currentTimeMillis()) / 1000.0);
    }

    public static double getCooldownRemaining(UUID id) {
        Long end = cooldownUntil.get(id);
        if (end == null) return 0;
        return Math.max(0, (end - System.currentTimeMillis()) / 1000.0);
    }

    // ── main tick loop ────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID pid = player.getUUID();

        // consume a pending request from the map, otherwise from the pending tag
        if (pendingTransform.remove(pid) != null || player.removeTag("soul_phantom_pending")) {
            // The || short-circuits, so when the map held a request a pending tag stays and is
            // consumed on a later tick. The isTransformed guard then makes that later start a
            // no-op.
            startTransformation(player);
        }

        // check expiry
        Long end = activeUntil.get(pid);
        // Using <= ends the transformation on the first tick at or after the stored time. Removing
        // the entry makes this fire once.
        if (end != null && end <= System.currentTimeMillis()) {
            endTransformation(player);
        }
    }

    // ── start / end ───────────────────────────────────────────────────────────
    private static void startTransformation(ServerPlayer player) {
        UUID pid = player.getUUID();
        // An active transformation is neither restarted nor charged again.
        if (isTransformed(pid)) return;

        // cooldown check
        Long cd = cooldownUntil.get(pid);
        if (cd != null && cd > System.currentTimeMillis()) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        ServerScoreboard sboard = server.getScoreboard();
        Objective objective = sboard.getObjective("souls");
        if (objective == null) return;

        // Clamps to MAX_SOULS before the cost check. A score of 25 leaves 5, and a score of 15
        // aborts with nothing deducted.
        int current = Math.min(sboard.getOrCreatePlayerScore(player, objective).get(), SharksInDeepWaterMod.MAX_SOULS);
        if (current < SOUL_COST) return;

        sboard.getOrCreatePlayerScore(player, objective).set(current - SOUL_COST);
        // Mirrors the new total into the mod's shared field.
        SharksInDeepWaterMod.currentSouls = current - SOUL_COST;

        // mark transformed
        player.addTag(TAG_TRANSFORMED);
        // The 15,000 ms window ends at the same time as the 15-second invisibility given below.
        activeUntil.put(pid, System.currentTimeMillis() + DURATION_MS);

        // apply speed, jump and invisibility via commands
        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
        // The UUID string serves as the command target. The fixed modifier UUIDs let
        // endTransformation remove exactly these modifiers. multiply_base adds value × base,
        // giving +80% speed and +100% jump. The trailing true hides effect particles.
        String sel = String.valueOf(player.getUUID());
        server.getCommands().performPrefixedCommand(src,
                "attribute " + sel + " minecraft:generic.movement_speed modifier add"
                + " 6b9f5b8a-1234-5678-9abc-def012345678 soul_phantom_speed 0.8 multiply_base");
        server.getCommands().performPrefixedCommand(src,
                "attribute " + sel + " minecraft:generic.jump_strength modifier add"
                + " 7c8e6d9a-1234-5678-9abc-def012345678 soul_phantom_jump 1.0 multiply_base");
        server.getCommands().performPrefixedCommand(src,
                "effect give " + sel + " minecraft:invisibility 15 0 true");

        SharksInDeepWaterMod.LOGGER.info("TRANSFORM: started for {} ({} souls)",
                player.getScoreboardName(), SOUL_COST);
    }

    static void endTransformation(ServerPlayer player) {
        UUID pid = player.getUUID();
        player.removeTag(TAG_TRANSFORMED);
        activeUntil.remove(pid);
        // The cooldown counts from the end, so the next start is possible 60 s after ending, 75 s
        // after starting.
        cooldownUntil.put(pid, System.currentTimeMillis() + COOLDOWN_MS);

        MinecraftServer server = player.getServer();
        // Without a server, the tag and timers are still updated but no commands run.
        if (server != null) {
            CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
            String sel = String.valueOf(player.getUUID());
            server.getCommands().performPrefixedCommand(src,
                    "attribute " + sel + " minecraft:generic.movement_speed modifier remove"
                    + " 6b9f5b8a-1234-5678-9abc-def012345678");
            server.getCommands().performPrefixedCommand(src,
                    "attribute " + sel + " minecraft:generic.jump_strength modifier remove"
                    + " 7c8e6d9a-1234-5678-9abc-def012345678");
            server.getCommands().performPrefixedCommand(src,
                    "effect clear " + sel + " minecraft:invisibility");
        }

        SharksInDeepWaterMod.LOGGER.info("TRANSFORM: ended for {}", player.getScoreboardName());
    }
}
