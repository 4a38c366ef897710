package com.example.sharks_in_deep_water;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server‑side handler for double‑jump power.
 *
 * The client queues a request in {@link #pendingDoubleJump} when the jump
 * key is pressed while airborne.  On the next player tick the request is
 * consumed: soul cost is enforced and, if successful, the player's vertical
 * velocity is boosted upward and a short fall‑protection window is granted.
 */
public class DoubleJumpHandler {

    /**
     * Players who requested a double jump.  The UUID is stored so we can
     * operate on the {@link ServerPlayer} later.
     */
    static final Map<UUID, Boolean> pendingDoubleJump = new ConcurrentHashMap<>();

    /**
     * Track players who have already performed a double jump (the server‑side
     * mirror of the client's airborne behaviour).  Prevents a player from
     * repeating the request without actually landing.
     */
    private static final Set<UUID> usedDoubleJump = ConcurrentHashMap.newKeySet();

    /**
     * Cache to keep track of who was on the ground on the previous server tick
     * so that we can detect an airborne transition and grant fall protection.
     */
    private static final Map<UUID, Boolean> wasOnGroundMap = new ConcurrentHashMap<>();

    /**
     * Timestamped map used to implement one second of fall‑damage protection
     * following a double jump or a phantom transformation.  The value is a
     * global epoch timestamp (milliseconds); while the current epoch is below
     * the stored value, the player's fall distance is reset every tick.
     */
    private static final Map<UUID, Long> fallProtectUntil = new ConcurrentHashMap<>();
    /**
     * Wall-clock milliseconds, not ticks, so slow server ticks give fewer protected ticks.
     */
    private static final long FALL_PROTECT_MS = 1000L;

    /** Grant one second of fall protection to a player. */
    public static void grantFallProtection(UUID playerId) {
        // Granting again overwrites the expiry and restarts the full window.
        fallProtectUntil.put(playerId, System.currentTimeMillis() + FALL_PROTECT_MS);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        // Only server players are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID pid = player.getUUID();

        // Read the previous ground state before it is updated below, so that
        // the ground-to-air transition can be detected.
        boolean onGround = player.onGround();
        // Null for a player not seen before; that counts as not grounded, so no takeoff is
        // detected on that tick.
        Boolean wasOnGround = wasOnGroundMap.get(pid);

        // When the player touches the ground we reset double‑jump availability
        // and clear any fall protection.  wasOnGround continues to be updated
        // below so that airborne transitions are always observed.
        if (onGround) {
            // Landing ends protection, so a window never carries over into the next jump.
            usedDoubleJump.remove(pid);
            fallProtectUntil.remove(pid);
        }

        // ----------------- double jump request consumption -----------------
        if (pendingDoubleJump.remove(pid) != null) {
            // Once a player has used the power while airborne, they may not
            // use it again until they touch the ground.
            if (usedDoubleJump.contains(pid)) {
                // This return also skips the ground-state update and protection enforcement for
                // this tick.
                return;
            }
            // Marked before the power and soul checks, so a refused request still uses up the air
            // jump until landing.
            usedDoubleJump.add(pid);

            if (!SharksInDeepWaterMod.hasSoulPhantomPower(player)) return;

            Scoreboard scoreboard = player.getScoreboard();
            Objective objective = scoreboard.getObjective("souls");
            if (objective == null) return;

            var score = scoreboard.getOrCreatePlayerScore(player, objective);
            // Capped at 200, the same ceiling KillTracker keeps.
            int current = Math.min(score.get(), SharksInDeepWaterMod.MAX_SOULS);
            if (current < 5) return;

            // boost upwards
            Vec3 motion = player.getDeltaMovement();
            double jumpPower = 0.75;
            player.setDeltaMovement(motion.x, motion.y + jumpPower, motion.z);

            // subtract souls
            scoreboard.getOrCreatePlayerScore(player, objective).set(current - 5);
            // Keeps the shared static mirror equal to this player's new score.
            SharksInDeepWaterMod.currentSouls = current - 5;

            // mark protection so fall distance is reset while it lasts
            grantFallProtection(pid);

            SharksInDeepWaterMod.LOGGER.info("DJ: success {} ({} souls)", player.getScoreboardName(), current - 5);
        }

        // detect airborne transition while the player is a soul phantom and
        // grant server‑side fall protection.
        if (Boolean.TRUE.equals(wasOnGround) && !onGround) {
            if (player.getTags().contains("soul_phantom_transformed")) {
                grantFallProtection(pid);
            }
        }

        // update state for next tick
        wasOnGroundMap.put(pid, onGround);

        // enforce protection window if active
        Long expiry = fallProtectUntil.get(pid);
        if (expiry != null) {
            if (expiry > System.currentTimeMillis()) {
                // Cleared every tick while the window lasts, so the fall is counted only from
                // expiry or landing.
                player.fallDistance = 0.0f;
            } else {
                // Expired entries are dropped here rather than by a timer.
                fallProtectUntil.remove(pid);
            }
        }
    }
}
