/*
 * Runs each server tick for soul phantom players: keeps a grimoire tag in step with what the main
 * hand holds and carries out a pending soul wave, which costs souls through KillTracker and knocks
 * back nearby living entities. A player without the power returns early, so their tags stay as
 * they are.
 */
package com.example.sharks_in_deep_water;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class GrimoireHandler {

    private static final int SOUL_WAVE_COST = 10;
    private static final double SOUL_WAVE_RADIUS = 5.0;
    private static final double SOUL_WAVE_STRENGTH = 2.0;
    private static final double SOUL_WAVE_UPWARD = 0.5;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SharksInDeepWaterMod.hasSoulPhantomPower(player)) return;

        // Check if player is holding the grimoire
        boolean hasGrimoire = player.getMainHandItem().is(SharksInDeepWaterMod.GRIMOIRE.get());
        // Tags are written only when they disagree with the hand, so a tick where they already
        // match changes nothing.
        if (hasGrimoire && !player.getTags().contains("soul_phantom_has_grimoire")) {
            player.addTag("soul_phantom_has_grimoire");
        } else if (!hasGrimoire && player.getTags().contains("soul_phantom_has_grimoire")) {
            player.removeTag("soul_phantom_has_grimoire");
        }

        // Soul Wave pending action
        if (player.getTags().contains("soul_wave_pending")) {
            int souls = KillTracker.getSouls(player);
            if (souls >= SOUL_WAVE_COST) {
                KillTracker.setSouls(player, souls - SOUL_WAVE_COST);

                // Execute the shockwave immediately on the server side
                executeSoulWave(player);
            }
            // The pending tag is cleared whether or not the cost was met: with 12 souls the wave
            // fires and 2 remain, and with 9 it is dropped.
            player.removeTag("soul_wave_pending");
        }
    }

    private static void executeSoulWave(ServerPlayer player) {
        Vec3 playerPos = player.position();
        for (LivingEntity target : player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(SOUL_WAVE_RADIUS),
                e -> e != player && e.isAlive())) {

            // Velocity is replaced, not added to, so a target due east gets (2, 0.5, 0). The
            // search box reaches 5 blocks past the player's box on each axis, and hurtMarked makes
            // the new motion reach clients.
            Vec3 push = target.position().subtract(playerPos).normalize().scale(SOUL_WAVE_STRENGTH);
            target.setDeltaMovement(push.x, SOUL_WAVE_UPWARD, push.z);
            target.hurtMarked = true;
        }
    }
}
