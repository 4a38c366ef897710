/*
 * Awards souls on the souls scoreboard objective to soul phantom players when a living entity they
 * last hit dies, using a fixed table of values per entity type. onLivingHurt records the latest
 * powered attacker per victim, onLivingDeath consumes that record and adds the victim's value
 * capped at MAX_SOULS, and onServerTick caps powered players' scores each tick. getSouls and
 * setSouls give other handlers read and capped write access. Each write also copies the resulting
 * score into SharksInDeepWaterMod.currentSouls, one static value shared by all players.
 */
package com.example.sharks_in_deep_water;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * All state is static; trackedAttacks is a concurrent map, while SOUL_VALUES is filled in the
 * static initializer and only read afterwards.
 */
public class KillTracker {

    /** Tracks the last attacker of each living entity (victim UUID → attacker UUID). */
    private static final Map<UUID, UUID> trackedAttacks = new ConcurrentHashMap<>();

    /** Soul value for each mob type. */
    private static final Map<ResourceLocation, Integer> SOUL_VALUES = new HashMap<>();

    private static boolean initialized = false;

    static {
        // ── Passive / neutral animals (some give 0) ──────────────────────────
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:axolotl"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bat"),            3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:camel"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cat"),            1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:chicken"),        1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cod"),            1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cow"),            1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:dolphin"),        3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:donkey"),         1);
        // A value of 0 has the same effect as leaving the type out: getOrDefault yields 0 and
        // onLivingDeath returns before any award.
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:fox"),            0);   // no soul value
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:frog"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:glow_squid"),     1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:goat"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:horse"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:llama"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:mooshroom"),      3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:mule"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ocelot"),         2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:panda"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:parrot"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pig"),            1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pufferfish"),     1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:rabbit"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:salmon"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:sheep"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:skeleton_horse"), 5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:sniffer"),        3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:snow_golem"),     0);   // no soul value
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:squid"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:strider"),        1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:tadpole"),        1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:trader_llama"),   1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:tropical_fish"),  1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:turtle"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:villager"),       1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wandering_trader"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wolf"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bee"),            1);

        // ── Hostile / neutral mobs ───────────────────────────────────────────
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:cave_spider"),    3);
        // ender_dragon defined separately below
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:enderman"),       3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:iron_golem"),     3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:piglin"),          2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:polar_bear"),     1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:spider"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombified_piglin"),3);
        // wither defined separately below

        // ── Hostile mobs ─────────────────────────────────────────────────────
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:blaze"),           3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:creeper"),         2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:drowned"),         1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:elder_guardian"),  15);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:endermite"),       3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:evoker"),          10);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ghast"),           5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:guardian"),        5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:hoglin"),          2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:husk"),            1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:magma_cube"),      1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:phantom"),         3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:piglin_brute"),    5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:pillager"),        1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ravager"),         15);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:shulker"),         3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:silverfish"),      1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:skeleton"),        1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:slime"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:stray"),           1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:vex"),             3);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:vindicator"),       2);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:warden"),          200);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:witch"),           5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wither_skeleton"), 5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zoglin"),          5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombie"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:zombie_villager"),1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:bogged"),          1);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:breeze"),          5);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:ender_dragon"),    100);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:wither"),          100);
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:allay"),           1);
        // Any entity type not listed in this table earns nothing.
        SOUL_VALUES.put(ResourceLocation.parse("minecraft:armadillo"),       1);
    }

    /** Read the current soul count for a player, or 0 if the objective is missing. */
    public static int getSouls(ServerPlayer player) {
        // Returns the raw score without capping, so a value above MAX_SOULS is seen as is until a
        // write or onServerTick caps it; with no souls objective it reports 0.
        var objective = player.getScoreboard().getObjective("souls");
        if (objective == null) return 0;
        return player.getScoreboard().getOrCreatePlayerScore(player, objective).get();
    }

    /** Set the current soul count for a player and mirror it into the static field.
     *  Values above 200 are clamped to 200. */
    public static void setSouls(ServerPlayer player, int amount) {
        var objective = player.getScoreboard().getObjective("souls");
        if (objective == null) return;
        // Only the upper bound is enforced, so a negative amount is stored unchanged; with no
        // objective nothing is written, not even the mirrored field.
        int clamped = Math.min(amount, SharksInDeepWaterMod.MAX_SOULS);
        // getOrCreatePlayerScore makes an entry for a player who has none, so a first write starts
        // them at the clamped amount.
        player.getScoreboard().getOrCreatePlayerScore(player, objective).set(clamped);
        SharksInDeepWaterMod.currentSouls = clamped;
    }

    /** Clamp powered players' scores to 200 and mirror the first one into the static value. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerScoreboard sboard = server.getScoreboard();
        Objective objective = sboard.getObjective("souls");
        // Without the souls objective the whole tick is skipped, so neither capping nor mirroring
        // happens.
        if (objective == null) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Only players with the power are capped, so others may stay above MAX_SOULS; synced makes
        // currentSouls take the capped score of the first powered player in list order, and leaves
        // it untouched when no online player has the power.
        boolean synced = false;
        for (ServerPlayer player : players) {
            if (!SharksInDeepWaterMod.hasSoulPhantomPower(player)) continue;
            var score = sboard.getOrCreatePlayerScore(player, objective);
            int raw = score.get();
            if (raw > SharksInDeepWaterMod.MAX_SOULS) {
                // normalize scores above the cap
                sboard.getOrCreatePlayerScore(player, objective).set(SharksInDeepWaterMod.MAX_SOULS);
                raw = SharksInDeepWaterMod.MAX_SOULS;
            }
            if (!synced) {
                SharksInDeepWaterMod.currentSouls = raw;
                synced = true;
            }
        }
    }

    /** Record who last damaged each living entity so we can credit kills. */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {

        DamageSource source = event.getSource();
        // getEntity is the entity responsible for the damage, so a projectile's shooter is
        // credited rather than the projectile.
        if (source == null) return;
        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            if (!SharksInDeepWaterMod.hasSoulPhantomPower(player)) return;
            LivingEntity target = event.getEntity();
            // Each qualifying hit overwrites the entry, so the last powered player to hit the
            // victim gets the kill, while hits by anyone else leave the entry as it was. The power
            // is checked here, not again at death.
            trackedAttacks.put(target.getUUID(), player.getUUID());
        }
    }

    /**
     * Gift souls to the player who last hit a living entity when it dies.
     * The total is capped at 200 and the mirrored static value is updated.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead == null) return;

        // The key comes from the entity's type, so every entity of one type earns the same value.
        ResourceLocation entityId = EntityType.getKey(dead.getType());
        int soulValue = SOUL_VALUES.getOrDefault(entityId, 0);

        // The record is removed before the value and attacker checks so that deaths worth nothing
        // still clear their entry instead of leaving it in the map.
        UUID attackerUUID = trackedAttacks.remove(dead.getUUID());
        if (soulValue <= 0) return;
        if (attackerUUID == null) return;

        MinecraftServer server = dead.getServer();
        // getServer is null on the client side, so deaths seen there award nothing.
        if (server == null) return;

        // An attacker who has since left the server is not found and earns nothing for the kill.
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerUUID);
        if (attacker == null) return;

        var scoreboard = server.getScoreboard();
        var objective = scoreboard.getObjective("souls");
        if (objective == null) return;
        int current = scoreboard.getOrCreatePlayerScore(attacker, objective).get();
        // For example, a player on 3 souls who kills a zombie goes to min(4, MAX_SOULS); a stored
        // score already above the cap is brought down to it.
        int newScore = Math.min(current + soulValue, SharksInDeepWaterMod.MAX_SOULS);
        scoreboard.getOrCreatePlayerScore(attacker, objective).set(newScore);
        // update mirrored value
        SharksInDeepWaterMod.currentSouls = newScore;
    }
}
