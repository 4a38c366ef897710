package com.example.sharks_in_deep_water;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client‑side handler that detects *fresh* jump key presses while airborne
 * and boosts upward velocity for double‑jump.
 *
 * A second rising edge while the player is NOT on the ground will only
 * trigger the boost once until the player lands.  This prevents cheap‑double‑jump
 * from being granted while the player is merely mashing the jump key.
 */
public class ClientJumpHandler {

    /** Whether the jump key was pressed last tick (to detect rising edge). */
    private static boolean wasJumping = false;

    /** Whether the player was on the ground last client tick. */
    private static boolean wasOnGround = true;

    /** True after the player has used their double‑jump while airborne.
     * prevents additional boosts until they land. */
    private static boolean usedDoubleJump = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Fetched fresh each tick; the player is null while no world is loaded.
        Minecraft mc = Minecraft.getInstance();
        // Both early returns skip the state update at the end, so the edge flags keep their values
        // from before the screen opened.
        if (mc.player == null) return;
        // Do not process jump boosts while the player is in any GUI screen
        if (mc.screen != null) return;

        boolean isOnGround = mc.player.onGround();
        // This is the held state of the jump key, not a jump event, so edges must be derived from
        // the previous tick.
        boolean isJumping = mc.player.input.jumping;

        // rising-edge detection (key just pressed)
        boolean justPressed = isJumping && !wasJumping;

        // detect the moment the player leaves the ground this tick
        boolean justLeftGround = !isOnGround && wasOnGround;

        // Reset airborne flag when player lands
        if (isOnGround) {
            usedDoubleJump = false;
        }

        // Only boost when:
        //  • not on ground
        //  • not in the first tick after leaving the ground
        //  • hasn't already used their double‑jump while airborne
        //  • key was fresh and player has the power and enough souls
        if (!isOnGround && !justLeftGround && justPressed && !usedDoubleJump) {
            // currentSouls is the shared static mirror; the server handler checks power and the
            // "souls" score again on its own.
            if (SharksInDeepWaterMod.hasSoulPhantomPower(mc.player) && SharksInDeepWaterMod.currentSouls >= 5) {
                usedDoubleJump = true;

                // set the vertical velocity directly on the client and flag an impulse
                var motion = mc.player.getDeltaMovement();
                // Added to the current vertical speed, so falling at -0.5 gives 0.25 upward after
                // the boost.
                double jumpPower = 0.75;
                mc.player.setDeltaMovement(motion.x, motion.y + jumpPower, motion.z);
                mc.player.hasImpulse = true;

                // queue the jump so the server-side handler can charge souls and apply it
                DoubleJumpHandler.pendingDoubleJump.put(mc.player.getUUID(), true);
            }
        }

        // Runs on every processed tick, boosted or not, so the next tick compares against this
        // one.
        wasJumping = isJumping;
        wasOnGround = isOnGround;
    }
}
