/*
 * Runs a set of time powers for players who carry a tag: a sphere freeze around the caster, a
 * single-target beam freeze, and a timed change to the caster's own tickrate. Requests arrive as
 * keys in the package-visible pending maps and are drained once per online player in onServerTick,
 * which also advances the private tick counter that every end tick and cooldown is measured
 * against. Each freeze tags the target, records its end tick and the power used in static maps
 * keyed by entity UUID, and hands TickrateUtil a tickrate chosen from the caster's power. The tick
 * handler, the damage and death handlers and a command-based sweep undo these when time runs out
 * or the target's health drops low. Power lives in the freeze_pwr scoreboard objective, which both
 * the Java reads and the chat commands use.
 */
package com.example.sharks_in_deep_water;

import com.min01.tickrateapi.util.TickrateUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * All state and methods are static, so one set of maps and one tick counter serve every player and
 * every level on the server.
 */
public class TimeKeeperHandler {

    /**
     * Entity tags live in the entity's own data, unlike the maps below; the reload scan in
     * onServerTick and every command selector find frozen entities through TAG_TIME_FROZEN.
     */
    private static final String TAG_TIME_FROZEN = "time_frozen";
    private static final String TAG_PERSONAL_TIME = "personal_time_active";
    private static final String TAG_TIMEKEEPER = "time_keeper";
    /**
     * Marks a player who has been set up by initPlayerIfNeeded, and also selects which players are
     * shown the bar.
     */
    private static final String TAG_BOSSBAR = "tk_bossbar";
    private static final String TAG_CASTER = "freeze_caster";
    /**
     * This file never creates this objective; without it getFreezePwr falls back to 50,
     * setFreezePwr does nothing and the power commands fail.
     */
    private static final String SCOREBOARD_FREEZE_PWR = "freeze_pwr";
    private static final String BOSSBAR_ID = "da_sharkys:time_power";

    /**
     * Counted in currentTick steps, one per server tick; at the normal 20 ticks per second, 140 is
     * 7 seconds. Cooldowns start at the cast, so the bubble is ready 260 ticks after its freeze
     * ends, and personal time 400 ticks after its effect ends.
     */
    private static final long TIME_BUBBLE_DURATION_TICKS = 140;
    private static final long TIME_BUBBLE_COOLDOWN_TICKS = 400;
    private static final long TIME_BEAM_DURATION_TICKS = 40;
    private static final long PERSONAL_TIME_DURATION_TICKS = 300;
    private static final long PERSONAL_TIME_COOLDOWN_TICKS = 700;

    /**
     * Both in blocks: the bubble is a sphere of radius 3 around the caster's mid-body, and the
     * beam reaches 15 blocks from the eyes.
     */
    private static final double TIME_BUBBLE_RADIUS = 3.0;
    private static final double TIME_BEAM_RANGE = 15.0;

    /**
     * Keyed by the frozen entity's UUID and holding its end tick; entries go away on expiry in
     * onServerTick, on near-lethal damage, or on death.
     */
    private static final Map<UUID, Long> timeFrozenUntilTick = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> freezePowerAtFreeze = new ConcurrentHashMap<>();
    /**
     * Keyed by the caster's UUID; the power is stored at activation, so later power changes do not
     * alter a running personal time.
     */
    private static final Map<UUID, Long> personalTimeUntilTick = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> personalTimePower = new ConcurrentHashMap<>();
    /**
     * Each holds the tick from which the ability may be used again. An expired entry stays until
     * it is overwritten or cleanupPlayerData runs, which is harmless because only the comparison
     * matters.
     */
    private static final Map<UUID, Long> timeBubbleCooldown = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> personalTimeCooldown = new ConcurrentHashMap<>();

    /**
     * Only whether a key is present matters; onServerTick consumes it with remove, so several
     * requests in one tick cause a single cast.
     */
    static final Map<UUID, Boolean> pendingTimeBubble = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingTimeBeam = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPersonalTime = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerUp = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerDown = new ConcurrentHashMap<>();

    /**
     * Counts ServerTickEvent.Post calls, not the world's game time, so every stored end tick and
     * cooldown only means something against this counter.
     */
    private static long currentTick = 0;

    public static boolean hasTimeKeeperPower(Player player) {
        return player.getTags().contains(TAG_TIMEKEEPER);
    }

    /**
     * Reads the score without clamping it; the tickrate tables treat any value above 90 as their
     * top band and any value up to 10 as their second band.
     */
    public static int getFreezePwr(ServerPlayer player) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        if (obj == null) {
            return 50;
        }
        return sboard.getOrCreatePlayerScore(player, obj).get();
    }

    /**
     * Clamps to 0..100 before writing: 130 stores 100, and -5 stores 0.
     */
    public static void setFreezePwr(ServerPlayer player, int value) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        if (obj == null) {
            return;
        }
        sboard.getOrCreatePlayerScore(player, obj).set(Math.max(0, Math.min(100, value)));
    }

    /**
     * performPrefixedCommand accepts the command with or without a leading slash.
     */
    private static void runCmd(CommandSourceStack source, String command) {
        source.getServer().getCommands().performPrefixedCommand(source, command);
    }

    private static void runCmd(ServerPlayer player, String command) {
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput();
        src.getServer().getCommands().performPrefixedCommand(src, command);
    }

    private static String uuidSelector(UUID uuid) {
        return uuid.toString();
    }

    /**
     * Bands of ten map power to a tickrate. 0 stops the target completely, 50 gives 20, the
     * server's normal rate, and 91 or more gives 40. For example, 35 passes the 30 test and stops
     * at the 40 band, giving 10.
     */
    private static int getTickrateForPower(int pwr) {
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 24;
        if (pwr <= 70) return 28;
        if (pwr <= 80) return 32;
        if (pwr <= 90) return 36;
        return 40;
    }

    /**
     * Matches getTickrateForPower up to power 50, then climbs by 5 per band to 45 instead of by 4
     * to 40.
     */
    private static int getPersonalTickrateForPower(int pwr) {
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 25;
        if (pwr <= 70) return 30;
        if (pwr <= 80) return 35;
        if (pwr <= 90) return 40;
        return 45;
    }

    /**
     * At tickrate 0 it also writes maxHurtResistantTime 0 and adds amplifier-255 slowness, mining
     * fatigue and weakness for 40 ticks. onServerTick calls this every tick while personal time
     * runs, so these effects keep being renewed.
     */
    private static void applyPersonalTickrate(ServerPlayer player, int tickrate) {
        TickrateUtil.setTickrate(player, tickrate);
        if (tickrate == 0) {
            runCmd(player, "data merge entity @s {maxHurtResistantTime:0}");
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 255));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 255));
        }
    }

    public static void handleTimeBubble(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;
        // The test is a strict greater-than, so the bubble is usable again on the exact stored
        // tick.
        if (timeBubbleCooldown.containsKey(pid) && timeBubbleCooldown.get(pid) > currentTick) return;

        // Runs before the power is read, so a first-time caster has score 50 written first.
        initPlayerIfNeeded(player);

        int freezePwr = getFreezePwr(player);
        long unfreezeTick = currentTick + TIME_BUBBLE_DURATION_TICKS;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
        // Mid-body height, so the ring and the sphere are centred on the torso rather than the
        // feet.
        Vec3 center = player.position().add(0, player.getBbHeight() / 2.0f, 0);

        // 12 columns, one every 30 degrees, each with particles at heights -3, -1.5, 0, 1.5 and 3,
        // giving 60 particles that outline the sphere.
        for (int az = 0; az < 360; az += 30) {
            double rad = Math.toRadians(az);
            double x = center.x + TIME_BUBBLE_RADIUS * Math.cos(rad);
            double z = center.z + TIME_BUBBLE_RADIUS * Math.sin(rad);
            for (double yOff = -TIME_BUBBLE_RADIUS; yOff <= TIME_BUBBLE_RADIUS; yOff += 1.5) {
                level.sendParticles(dustParticle, x, center.y + yOff, z, 1, 0, 0, 0, 0);
            }
        }

        // The filter below skips any entity that carries this tag; it is removed again after the
        // loop.
        runCmd(player, "tag @s add " + TAG_CASTER);

        Vec3 origin = player.position().add(0, player.getBbHeight() / 2.0f, 0);
        double radiusSq = TIME_BUBBLE_RADIUS * TIME_BUBBLE_RADIUS;
        int tickrate = getTickrateForPower(freezePwr);
        int frozenCount = 0;

        // The query box is a 6-block cube. Entities that are already frozen are excluded, so a
        // second bubble neither extends nor changes their freeze.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin.x - TIME_BUBBLE_RADIUS, origin.y - TIME_BUBBLE_RADIUS, origin.z - TIME_BUBBLE_RADIUS,
                        origin.x + TIME_BUBBLE_RADIUS, origin.y + TIME_BUBBLE_RADIUS, origin.z + TIME_BUBBLE_RADIUS),
                e -> e != player && e.isAlive() && !e.getTags().contains(TAG_TIME_FROZEN) && !e.getTags().contains(TAG_CASTER))) {

            // Trims the cube to the sphere by squared distance against 9, using the target's feet
            // position. An offset of (2,0,2) gives 8 and is kept; an offset of (2.5,0,2.5) gives
            // 12.5 and is skipped.
            if (target.position().distanceToSqr(origin) > radiusSq) continue;

            UUID tid = target.getUUID();
            target.addTag(TAG_TIME_FROZEN);
            timeFrozenUntilTick.put(tid, unfreezeTick);
            freezePowerAtFreeze.put(tid, freezePwr);
            // Every target in one cast gets the same tickrate and the same end tick, both taken
            // from the caster's power at cast time.
            TickrateUtil.setTickrate(target, tickrate);

            if (tickrate == 0) {
                // The selector matches only while the entity still carries the frozen tag, which
                // was added just above.
                String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                runCmd(player, "data merge entity " + frozenSelector + " {NoAI:1b}");
                runCmd(player, "data merge entity " + frozenSelector + " {maxHurtResistantTime:0}");
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 255));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 255));
            }

            Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
            level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 5, 0.2, 0.2, 0.2, 0);
            frozenCount++;
        }

        runCmd(player, "title @s actionbar [{\"text\":\"Time Bubble: \",\"color\":\"#bb55ff\"},{\"text\":\"" + frozenCount + " entities frozen\",\"color\":\"white\"}]");
        runCmd(player, "tag @s remove " + TAG_CASTER);

        // Set only after a full cast, so an early return leaves the bubble available.
        timeBubbleCooldown.put(pid, currentTick + TIME_BUBBLE_COOLDOWN_TICKS);
    }

    /**
     * Has no cooldown check. Already-frozen targets are not filtered out, so beaming one
     * overwrites its end tick with currentTick + 40, which can shorten a longer bubble freeze.
     */
    public static void handleTimeBeam(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);

        runCmd(player, "tag @s add " + TAG_CASTER);

        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(TIME_BEAM_RANGE));

        // The scan box covers every entity whose box could meet the 15-block segment; only entity
        // boxes are tested, not blocks.
        AABB scanBox = player.getBoundingBox().inflate(TIME_BEAM_RANGE);
        LivingEntity best = null;
        double bestDist = TIME_BEAM_RANGE + 1;

        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, scanBox,
                e -> e != player && e.isAlive())) {
            // clip returns the point where the eye-to-end segment first enters the target's box,
            // if it enters at all.
            Optional<Vec3> hit = target.getBoundingBox().clip(eyePos, endPos);
            if (hit.isPresent()) {
                double dist = eyePos.distanceToSqr(hit.get());
                // Compares squared distances and keeps the nearest hit. bestDist starts at 16, so
                // any hit within 15 qualifies; with hits at 4 and 9, the 4 wins and 81 is not
                // below 16.
                if (dist < bestDist * bestDist) {
                    bestDist = Math.sqrt(dist);
                    best = target;
                }
            }
        }

        if (best != null) {
            UUID tid = best.getUUID();
            long unfreezeTick = currentTick + TIME_BEAM_DURATION_TICKS;

            best.addTag(TAG_TIME_FROZEN);
            timeFrozenUntilTick.put(tid, unfreezeTick);
            freezePowerAtFreeze.put(tid, freezePwr);

            int tickrate = getTickrateForPower(freezePwr);
            TickrateUtil.setTickrate(best, tickrate);

            if (tickrate == 0) {
                String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                runCmd(player, "data merge entity " + frozenSelector + " {NoAI:1b}");
                runCmd(player, "data merge entity " + frozenSelector + " {maxHurtResistantTime:0}");
                best.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 255));
                best.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 255));
                best.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 255));
            }

            ServerLevel level = (ServerLevel) player.level();
            DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
            Vec3 hitPos = best.position().add(0, best.getBbHeight() / 2.0f, 0);
            level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 10, 0.3, 0.3, 0.3, 0);
        }

        runCmd(player, "tag @s remove " + TAG_CASTER);

        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
        // Draws one particle per block from 1 to 15 along the look direction, whether or not a
        // target was hit.
        for (int i = 1; i <= TIME_BEAM_RANGE; i++) {
            Vec3 pos = eyePos.add(lookVec.scale(i));
            level.sendParticles(dustParticle, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        }
    }

    public static void handlePersonalTime(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;
        if (personalTimeCooldown.containsKey(pid) && personalTimeCooldown.get(pid) > currentTick) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        initPlayerIfNeeded(player);

        int freezePwr = getFreezePwr(player);

        // Tag, end tick, cooldown and power snapshot are all written before the first apply;
        // onServerTick then re-applies each tick until the end tick.
        player.addTag(TAG_PERSONAL_TIME);
        personalTimeUntilTick.put(pid, currentTick + PERSONAL_TIME_DURATION_TICKS);
        personalTimeCooldown.put(pid, currentTick + PERSONAL_TIME_COOLDOWN_TICKS);
        personalTimePower.put(pid, freezePwr);

        applyPersonalTickrate(player, getPersonalTickrateForPower(freezePwr));

        // The score component shows the live freeze_pwr value, which can differ from the stored
        // snapshot after later power changes.
        runCmd(player, "title @s actionbar [{\"text\":\"Personal Time: \",\"color\":\"#bb55ff\"},{\"score\":{\"name\":\"@s\",\"objective\":\"freeze_pwr\"}}]");
    }

    public static void handlePowerUp(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        String pName = player.getScoreboardName();
        // Adds 10, then the second command pulls anything above 100 back to 100. For example, 95
        // becomes 105 and is then set to 100.
        runCmd(player, "scoreboard players add " + pName + " freeze_pwr 10");
        runCmd(player, "execute if score " + pName + " freeze_pwr matches 101.. run scoreboard players set " + pName + " freeze_pwr 100");
    }

    public static void handlePowerDown(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        initPlayerIfNeeded(player);
        String pName = player.getScoreboardName();
        // Removes 10, then clamps negatives to 0. For example, 5 becomes -5 and is then set to 0.
        runCmd(player, "scoreboard players remove " + pName + " freeze_pwr 10");
        runCmd(player, "execute if score " + pName + " freeze_pwr matches ..-1 run scoreboard players set " + pName + " freeze_pwr 0");
    }

    /**
     * Clears only the six UUID-keyed maps; pending requests, entity tags and any tickrate already
     * set on the entity are left as they are.
     */
    public static void cleanupPlayerData(UUID pid) {
        timeFrozenUntilTick.remove(pid);
        freezePowerAtFreeze.remove(pid);
        personalTimeUntilTick.remove(pid);
        personalTimePower.remove(pid);
        timeBubbleCooldown.remove(pid);
        personalTimeCooldown.remove(pid);
    }

    private static void initPlayerIfNeeded(ServerPlayer player) {
        // The tag is stored with the player, so this setup runs once per player.
        if (player.getTags().contains(TAG_BOSSBAR)) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        player.addTag(TAG_BOSSBAR);

        runCmd(player, "scoreboard players set " + player.getScoreboardName() + " freeze_pwr 50");

        // bossbar add fails when the bar already exists, and the set commands that follow still
        // apply. The players line is rerun on each new setup, so each new player is added to the
        // viewers.
        runCmd(player, "bossbar add " + BOSSBAR_ID + " {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + BOSSBAR_ID + " name {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + BOSSBAR_ID + " max 100");
        runCmd(player, "bossbar set " + BOSSBAR_ID + " color purple");
        runCmd(player, "bossbar set " + BOSSBAR_ID + " players @a[tag=" + TAG_BOSSBAR + "]");
        runCmd(player, "bossbar set " + BOSSBAR_ID + " value 50");
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
        // Incremented before anything else, so casts and expiry checks in this tick use the new
        // value.
        currentTick++;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID pid = player.getUUID();

            // Fixed order: power changes requested in the same tick take effect only after the
            // abilities have read the power.
            if (pendingTimeBubble.remove(pid) != null) handleTimeBubble(player);
            if (pendingTimeBeam.remove(pid) != null) handleTimeBeam(player);
            if (pendingPersonalTime.remove(pid) != null) handlePersonalTime(player);
            if (pendingPowerUp.remove(pid) != null) handlePowerUp(player);
            if (pendingPowerDown.remove(pid) != null) handlePowerDown(player);

            Long ptEnd = personalTimeUntilTick.get(pid);
            if (ptEnd != null) {
                // On expiry it restores maxHurtResistantTime 20 and removes every effect on the
                // player, not only those this handler added.
                if (ptEnd <= currentTick) {
                    player.removeTag(TAG_PERSONAL_TIME);
                    personalTimeUntilTick.remove(pid);
                    personalTimePower.remove(pid);
                    TickrateUtil.resetTickrate(player);
                    runCmd(player, "data merge entity @s {maxHurtResistantTime:20}");
                    player.removeAllEffects();
                } else {
                    Integer pwr = personalTimePower.get(pid);
                    if (pwr != null) applyPersonalTickrate(player, getPersonalTickrateForPower(pwr));
                }
            }
        }

        // Iterator.remove on the entry set deletes from the concurrent map while looping.
        Iterator<Map.Entry<UUID, Long>> frozenIt = timeFrozenUntilTick.entrySet().iterator();
        while (frozenIt.hasNext()) {
            Map.Entry<UUID, Long> entry = frozenIt.next();
            UUID eid = entry.getKey();
            long unfreezeAt = entry.getValue();
            if (unfreezeAt <= currentTick) {
                // Stops at the first level holding the UUID. An unloaded entity is found nowhere,
                // so its tickrate is not reset here, and the tagged selectors below match nothing.
                for (ServerLevel level : server.getAllLevels()) {
                    Entity target = level.getEntity(eid);
                    if (target != null) {
                        TickrateUtil.resetTickrate(target);
                        TickrateUtil.removeTimer(eid);
                        break;
                    }
                }
                String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                runCmd(src, "data merge entity " + frozenSelector + " {NoAI:0b}");
                runCmd(src, "data merge entity " + frozenSelector + " {maxHurtResistantTime:20}");
                runCmd(src, "effect clear " + frozenSelector);
                runCmd(src, "tag " + frozenSelector + " remove " + TAG_TIME_FROZEN);
                // The entry is dropped even when no entity was found; the reload scan below
                // re-adds it once the still-tagged entity is loaded again.
                frozenIt.remove();
                freezePowerAtFreeze.remove(eid);
            }
        }

        cleanupDeadFrozen(src);

        // A thing still tagged without an end time (loaded from a save, or loaded again after its
        // end passed while it was unloaded) gets one now, so the loop above releases it next tick.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getTags().contains(TAG_TIME_FROZEN)) timeFrozenUntilTick.putIfAbsent(entity.getUUID(), currentTick);
            }
        }
    }

    /**
     * Runs every tick as the server source and releases entities only through commands. Their map
     * entries stay until their end tick, when the release commands then find no tagged entity.
     */
    private static void cleanupDeadFrozen(CommandSourceStack src) {
        // The objective is added to each world's scoreboard that lacks it.
        if (src.getServer().getScoreboard().getObjective("frozen_health") == null) {
            runCmd(src, "scoreboard objectives add frozen_health dummy");
        }

        // Health is stored scaled by 100, so 1..50 means at most 0.5 health left
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + "] store result score @s frozen_health run data get entity @s Health 100");

        // The branches run after the store command, so they read this tick's health; health 0.37
        // stores 37 and takes the low branch, and exactly 0.5 stores 50 and still takes it.
        String low = "execute as @e[tag=" + TAG_TIME_FROZEN + "] if score @s frozen_health matches 1..50 run ";
        runCmd(src, low + "setTickrate @s");
        runCmd(src, low + "data merge entity @s {NoAI:0b}");
        runCmd(src, low + "data merge entity @s {maxHurtResistantTime:20}");
        runCmd(src, low + "effect clear @s");
        runCmd(src, low + "tag @s remove " + TAG_TIME_FROZEN);

        // Score 0 means no health left; this branch sets DeathTime 20 and removes the tag.
        String dead = "execute as @e[tag=" + TAG_TIME_FROZEN + "] if score @s frozen_health matches 0 run ";
        runCmd(src, dead + "setTickrate @s");
        runCmd(src, dead + "data merge entity @s {maxHurtResistantTime:20}");
        runCmd(src, dead + "data merge entity @s {DeathTime:20}");
        runCmd(src, dead + "effect clear @s");
        runCmd(src, dead + "tag @s remove " + TAG_TIME_FROZEN);

        // Runs for any entity still tagged whose DeathTime is 1 or more, setting its
        // maxHurtResistantTime to 20.
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + "] if data entity @s {DeathTime:1..} run data merge entity @s {maxHurtResistantTime:20}");
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.getTags().contains(TAG_TIME_FROZEN)) {
            float health = entity.getHealth();
            float damage = event.getAmount();
            // Compares against the incoming amount: health 3 and damage 2.5 give 0.5, which
            // releases the freeze. The damage itself is not cancelled.
            if (health - damage <= 0.5f) {
                UUID eid = entity.getUUID();
                timeFrozenUntilTick.remove(eid);
                freezePowerAtFreeze.remove(eid);
                TickrateUtil.resetTickrate(entity);
                TickrateUtil.removeTimer(eid);
                MinecraftServer server = entity.getServer();
                if (server != null) {
                    CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                    // The tag is not removed here, so this selector still matches; the sweep or
                    // the death handler takes the tag off later.
                    String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                    server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {NoAI:0b}");
                    server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
                    server.getCommands().performPrefixedCommand(src, "effect clear " + sel);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        UUID deadId = dead.getUUID();
        // Only tagged entities are handled; the map entries, tickrate and timer are cleared before
        // the tag is removed through the command.
        if (dead.getTags().contains(TAG_TIME_FROZEN)) {
            timeFrozenUntilTick.remove(deadId);
            freezePowerAtFreeze.remove(deadId);
            TickrateUtil.resetTickrate(dead);
            TickrateUtil.removeTimer(deadId);
            MinecraftServer server = dead.getServer();
            if (server != null) {
                CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + deadId + "]";
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {DeathTime:20}");
                server.getCommands().performPrefixedCommand(src, "tag " + sel + " remove " + TAG_TIME_FROZEN);
            }
        }
    }
}
