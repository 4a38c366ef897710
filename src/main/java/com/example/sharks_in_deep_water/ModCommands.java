/*
 * Registers the /superpower command tree, which lets a player grant, remove and tune two powers
 * that are tracked only through entity tags and scoreboard objectives. Adding a power sets its
 * tags and creates its dummy objective the first time it is needed. Removing a power strips the
 * tags; for Time Keeper it also runs cleanup commands over tagged entities and clears
 * TimeKeeperHandler's per-player data. The transform and set branches are gated by requires
 * predicates on those same tags, so a player must run add before they can see or use them.
 */
package com.example.sharks_in_deep_water;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ModCommands {

    /**
     * Runs whenever the server builds its command dispatcher. Every branch acts on the executing
     * player, so getPlayerOrException makes a run from the console or a command block fail with an
     * error instead of executing.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("superpower")
                .then(Commands.literal("add")
                        .then(Commands.literal("soulphantom")
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = source.getPlayerOrException();

                                    // Returning 0 reports failure and leaves the tags and
                                    // scoreboard untouched, so running add twice changes nothing.
                                    if (player.getTags().contains("soul_phantom")) {
                                        source.sendFailure(Component.literal("You already have Soul Phantom power!"));
                                        return 0;
                                    }

                                    ServerScoreboard sboard = source.getServer().getScoreboard();
                                    // The souls objective is shared by all players and is created
                                    // only once; later adds reuse it. Creating it here means set
                                    // soulphantom and the HUD find it after the first add.
                                    if (sboard.getObjective("souls") == null) {
                                        sboard.addObjective("souls", ObjectiveCriteria.DUMMY,
                                                Component.literal("Souls"), ObjectiveCriteria.RenderType.INTEGER, true, null);
                                    }

                                    // soul_phantom is the tag tested by the requires predicates on
                                    // transform and set soulphantom. soul_phantom_has_power is set
                                    // alongside it and cleared again by remove.
                                    player.addTag("soul_phantom");
                                    player.addTag("soul_phantom_has_power");
                                    // Passing true also sends the feedback to server operators,
                                    // not just to the caller.
                                    source.sendSuccess(() -> Component.literal("Soul Phantom power enabled!"), true);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("timekeeper")
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = source.getPlayerOrException();

                                    if (player.getTags().contains("time_keeper")) {
                                        source.sendFailure(Component.literal("You already have Time Keeper power!"));
                                        return 0;
                                    }

                                    ServerScoreboard sboard = source.getServer().getScoreboard();
                                    if (sboard.getObjective("freeze_pwr") == null) {
                                        sboard.addObjective("freeze_pwr", ObjectiveCriteria.DUMMY,
                                                Component.literal("Freeze Power"), ObjectiveCriteria.RenderType.INTEGER, true, null);
                                    }

                                    player.addTag("time_keeper");
                                    // tk_bossbar is added together with time_keeper, and remove
                                    // timekeeper strips both.
                                    player.addTag("tk_bossbar");

                                    Objective objective = sboard.getObjective("freeze_pwr");
                                    if (objective != null) {
                                        // A score the player never had reads 0, so a first-time
                                        // Time Keeper starts at 50. A player who removed and
                                        // re-added the power keeps any nonzero old score, because
                                        // remove never resets freeze_pwr.
                                        int current = sboard.getOrCreatePlayerScore(player, objective).get();
                                        if (current == 0) {
                                            sboard.getOrCreatePlayerScore(player, objective).set(50);
                                        }
                                    }

                                    source.sendSuccess(() -> Component.literal("Time Keeper power enabled!"), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("transform")
                        .requires(src -> {
                            Entity entity = src.getEntity();
                            return entity instanceof ServerPlayer player && player.getTags().contains("soul_phantom");
                        })
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            ServerPlayer player = source.getPlayerOrException();
                            // Nothing here changes the player. The command only marks the UUID as
                            // pending in TransformationHandler.pendingTransform, and a repeated
                            // call overwrites the same entry with true.
                            TransformationHandler.pendingTransform.put(player.getUUID(), true);
                            source.sendSuccess(() -> Component.literal("Transformation triggered!"), true);
                            return 1;
                        })
                )
                .then(Commands.literal("remove")
                        .then(Commands.literal("soulphantom")
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = source.getPlayerOrException();

                                    if (!player.getTags().contains("soul_phantom")) {
                                        source.sendFailure(Component.literal("You don't have Soul Phantom power!"));
                                        return 0;
                                    }

                                    // The transformed tag has to be read before the removals
                                    // below. If it were read afterwards, an active transformation
                                    // would never reach TransformationHandler.endTransformation.
                                    if (player.getTags().contains("soul_phantom_transformed")) {
                                        TransformationHandler.endTransformation(player);
                                    }

                                    // All four soul tags are cleared, including the pending one,
                                    // so a later add starts from a clean tag set. The souls score
                                    // itself is left as it is.
                                    player.removeTag("soul_phantom");
                                    player.removeTag("soul_phantom_has_power");
                                    player.removeTag("soul_phantom_transformed");
                                    player.removeTag("soul_phantom_pending");

                                    source.sendSuccess(() -> Component.literal("Soul Phantom power removed!"), true);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("timekeeper")
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = source.getPlayerOrException();

                                    if (!player.getTags().contains("time_keeper")) {
                                        source.sendFailure(Component.literal("You don't have Time Keeper power!"));
                                        return 0;
                                    }

                                    MinecraftServer server = source.getServer();
                                    // A server-level source with suppressed output runs the
                                    // cleanup commands, so their feedback never reaches chat and
                                    // the cleanup is not tied to the executing player.
                                    CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();

                                    // These selectors match every entity carrying time_frozen,
                                    // whichever player applied the tag. Each step restores AI,
                                    // sets hurt-resistance time to 20 and clears effects before
                                    // the tag is dropped.
                                    server.getCommands().performPrefixedCommand(src,
                                            "setTickrate @e[tag=time_frozen]");
                                    server.getCommands().performPrefixedCommand(src,
                                            "execute as @e[tag=time_frozen] run data merge entity @s {NoAI:0b}");
                                    server.getCommands().performPrefixedCommand(src,
                                            "execute as @e[tag=time_frozen] run data merge entity @s {maxHurtResistantTime:20}");
                                    server.getCommands().performPrefixedCommand(src,
                                            "effect clear @e[tag=time_frozen]");
                                    server.getCommands().performPrefixedCommand(src,
                                            "tag @e[tag=time_frozen] remove time_frozen");

                                    // The tag is removed last so the commands above still select these entities
                                    server.getCommands().performPrefixedCommand(src,
                                            "setTickrate @e[tag=personal_time_active]");
                                    // Entities tagged personal_time_active get the same reset as
                                    // the frozen ones, except that NoAI is not touched.
                                    server.getCommands().performPrefixedCommand(src,
                                            "data merge entity @e[tag=personal_time_active] {maxHurtResistantTime:20}");
                                    server.getCommands().performPrefixedCommand(src,
                                            "effect clear @e[tag=personal_time_active]");
                                    server.getCommands().performPrefixedCommand(src,
                                            "tag @e[tag=personal_time_active] remove personal_time_active");

                                    // The player's own tags are removed and
                                    // TimeKeeperHandler.cleanupPlayerData runs only after the
                                    // world-wide cleanup. As with remove soulphantom, the
                                    // freeze_pwr score is kept.
                                    player.removeTag("time_keeper");
                                    player.removeTag("tk_bossbar");
                                    player.removeTag("personal_time_active");

                                    TimeKeeperHandler.cleanupPlayerData(player.getUUID());

                                    source.sendSuccess(() -> Component.literal("Time Keeper power removed!"), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("set")
                        .then(Commands.literal("soulphantom")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, SharksInDeepWaterMod.MAX_SOULS))
                                        .requires(src -> {
                                            // Because requires sits on the argument node, a player
                                            // without soul_phantom can still type the set
                                            // soulphantom literals but cannot supply an amount.
                                            Entity entity = src.getEntity();
                                            return entity instanceof ServerPlayer player && player.getTags().contains("soul_phantom");
                                        })
                                        .executes(ctx -> {
                                            int amount = ctx.getArgument("amount", Integer.class);
                                            CommandSourceStack source = ctx.getSource();
                                            ServerPlayer player = source.getPlayerOrException();
                                            ServerScoreboard sboard = source.getServer().getScoreboard();
                                            Objective objective = sboard.getObjective("souls");
                                            // When no add soulphantom has ever created the
                                            // objective, no score, cached value or feedback is
                                            // written.
                                            if (objective != null) {
                                                sboard.getOrCreatePlayerScore(player, objective).set(amount);
                                                // Mirrors the value into the static cache that
                                                // renderHud shows whenever it cannot find the souls
                                                // objective.
                                                SharksInDeepWaterMod.currentSouls = amount;
                                                source.sendSuccess(() -> Component.literal("Souls set to " + amount), true);
                                            }
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("timekeeper")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100))
                                        .requires(src -> {
                                            Entity entity = src.getEntity();
                                            return entity instanceof ServerPlayer player && player.getTags().contains("time_keeper");
                                        })
                                        .executes(ctx -> {
                                            int amount = ctx.getArgument("amount", Integer.class);
                                            CommandSourceStack source = ctx.getSource();
                                            ServerPlayer player = source.getPlayerOrException();
                                            ServerScoreboard sboard = source.getServer().getScoreboard();
                                            Objective objective = sboard.getObjective("freeze_pwr");
                                            if (objective != null) {
                                                sboard.getOrCreatePlayerScore(player, objective).set(amount);
                                                source.sendSuccess(() -> Component.literal("Freeze Power set to " + amount), true);
                                            }
                                            return 1;
                                        })
                                )
                        )
                )
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            // Each line is sent with false, so the list goes only to the caller
                            // and is not echoed to operators.
                            CommandSourceStack source = ctx.getSource();
                            source.sendSuccess(() -> Component.literal("/superpower add soulphantom - Enable Soul Phantom power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower remove soulphantom - Disable Soul Phantom power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower set soulphantom <amount> - Set soul count (0-200)"), false);
                            source.sendSuccess(() -> Component.literal("/superpower transform - Trigger Soul Phantom transformation"), false);
                            source.sendSuccess(() -> Component.literal("/superpower add timekeeper - Enable Time Keeper power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower remove timekeeper - Disable Time Keeper power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower set timekeeper <amount> - Set freeze power level (0-100)"), false);
                            return 1;
                        })
                )
        );
    }
}
