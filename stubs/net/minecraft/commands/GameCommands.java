// Stand-in for the game's own commands, in the forms the mod sends and no others: tag, scoreboard,
// execute, data, effect, attribute and the Tickrate API's setTickrate are carried out on the
// stand-in server's state; title and bossbar are only shown (the start prints every game command).
// Targets are @s, @e[tag=T], @e[tag=T,uuid=U] (the levels' living things) or a UUID. A line in
// any other form, or whose targets are not found, fails to its source as the game's would.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.min01.tickrateapi.util.TickrateUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class GameCommands {

    /** Carries out one game command; gives its result, 0 when it failed. */
    public static int perform(CommandSourceStack source, String line) {
        try {
            return run(source, line);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("Unknown or incomplete command: " + line));
        }
        return 0;
    }

    private static int run(CommandSourceStack source, String line) {
        Matcher m;
        int result = 0;
        if ((m = match(line, "(title|bossbar) .+")) != null) {
            return 1;
        } else if ((m = match(line, "tag (\\S+) (add|remove) (\\S+)")) != null) {
            for (Entity entity : targets(source, m.group(1))) {
                if (m.group(2).equals("add") ? entity.addTag(m.group(3)) : entity.removeTag(m.group(3))) result++;
            }
        } else if ((m = match(line, "scoreboard objectives add (\\S+) dummy")) != null) {
            Scoreboard scoreboard = source.getServer().getScoreboard();
            if (scoreboard.getObjective(m.group(1)) != null) {
                throw new IllegalStateException("An objective already exists by that name");
            }
            scoreboard.addObjective(m.group(1), ObjectiveCriteria.DUMMY, Component.literal(m.group(1)),
                    ObjectiveCriteria.RenderType.INTEGER, true, null);
            result = 1;
        } else if ((m = match(line, "scoreboard players (add|remove|set) (\\S+) (\\S+) (-?\\d+)")) != null) {
            int amount = Integer.parseInt(m.group(4));
            Scoreboard scoreboard = source.getServer().getScoreboard();
            // Unlike the game, a holder other than @s, such as @e[tag=T], is taken here as a
            // literal score name and not resolved to entities.
            ScoreAccess score = scoreboard.getOrCreatePlayerScore(holder(source, m.group(2)), objective(source, m.group(3)));
            result = switch (m.group(1)) {
                case "add" -> score.get() + amount;
                case "remove" -> score.get() - amount;
                default -> amount;
            };
            score.set(result);
        } else if ((m = match(line, "execute (.+?) run (.+)")) != null) {
            return execute(source, m.group(1).split(" "), 0, m.group(2));
        } else if ((m = match(line, "data merge entity (\\S+) \\{(\\w+):(-?\\d+)b?\\}")) != null) {
            one(source, m.group(1)).data.put(m.group(2), Integer.parseInt(m.group(3)));
            result = 1;
        } else if ((m = match(line, "data get entity (\\S+) Health (\\S+)")) != null) {
            result = (int) (one(source, m.group(1)).getHealth() * Double.parseDouble(m.group(2)));
        } else if ((m = match(line, "effect give (\\S+) (\\S+) (\\d+) (\\d+)(?: true| false)?")) != null) {
            for (LivingEntity entity : targets(source, m.group(1))) {
                // The trailing true or false, which hides the particles in the game, is matched
                // here and then ignored.
                entity.addEffect(new MobEffectInstance(new MobEffect(m.group(2)),
                        Integer.parseInt(m.group(3)) * 20, Integer.parseInt(m.group(4))));
                result++;
            }
        } else if ((m = match(line, "effect clear (\\S+)(?: (\\S+))?")) != null) {
            for (LivingEntity entity : targets(source, m.group(1))) {
                if (m.group(2) == null ? entity.removeAllEffects() : entity.removeEffect(new MobEffect(m.group(2)))) result++;
            }
        } else if ((m = match(line, "setTickrate (\\S+)")) != null) {
            for (Entity entity : targets(source, m.group(1))) {
                TickrateUtil.resetTickrate(entity);
                result++;
            }
        } else if ((m = match(line, "attribute (\\S+) (\\S+) modifier add (\\S+) (\\S+) (-?[\\d.]+) (\\S+)")) != null) {
            // Here a second add with the same attribute and UUID replaces the first, where the
            // game fails because the modifier is already present.
            one(source, m.group(1)).modifiers.put(m.group(2) + " " + m.group(3),
                    m.group(2) + " " + m.group(4) + " " + m.group(5) + " " + m.group(6));
            result = 1;
        } else if ((m = match(line, "attribute (\\S+) (\\S+) modifier remove (\\S+)")) != null) {
            if (one(source, m.group(1)).modifiers.remove(m.group(2) + " " + m.group(3)) == null) {
                throw new IllegalStateException("No such modifier");
            }
            result = 1;
        } else {
            throw new IllegalArgumentException(line);
        }
        return result;
    }

    /**
     * The subcommands from word i on: as (each target in turn runs the rest as @s), if score, if
     * data, store result score; then the command after run.
     */
    private static int execute(CommandSourceStack source, String[] word, int i, String command) {
        if (i == word.length) return perform(source, command);
        if (word[i].equals("as")) {
            int sum = 0;
            for (Entity entity : targets(source, word[i + 1])) {
                sum += execute(source.withEntity(entity), word, i + 2, command);
            }
            return sum;
        }
        // Only "matches" with a range is read here; the game's comparisons against another score
        // (<, <=, =, >, >=) fall through to the error below.
        if (word[i].equals("if") && word[i + 1].equals("score") && word[i + 4].equals("matches")) {
            Integer score = source.getServer().getScoreboard().getScore(holder(source, word[i + 2]),
                    objective(source, word[i + 3]));
            return score != null && matches(score, word[i + 5]) ? execute(source, word, i + 6, command) : 0;
        }
        Matcher data;
        if (word[i].equals("if") && word[i + 1].equals("data") && word[i + 2].equals("entity")
                && (data = match(word[i + 4], "\\{(\\w+):(\\S+)\\}")) != null) {
            Integer value = one(source, word[i + 3]).data.get(data.group(1));
            return value != null && matches(value, data.group(2)) ? execute(source, word, i + 5, command) : 0;
        }
        if (word[i].equals("store") && word[i + 1].equals("result") && word[i + 2].equals("score")) {
            Objective objective = objective(source, word[i + 4]);
            int result = execute(source, word, i + 5, command);
            source.getServer().getScoreboard().getOrCreatePlayerScore(holder(source, word[i + 3]), objective).set(result);
            return result;
        }
        throw new IllegalArgumentException(word[i]);
    }

    /** Each form's pattern, compiled once: the mod sends a dozen commands every tick. */
    private static final Map<String, Pattern> PATTERNS = new ConcurrentHashMap<>();

    private static Matcher match(String text, String regex) {
        Matcher m = PATTERNS.computeIfAbsent(regex, Pattern::compile).matcher(text);
        return m.matches() ? m : null;
    }

    /** n, a..b, a.. or ..b. */
    private static boolean matches(int value, String range) {
        int dots = range.indexOf("..");
        if (dots < 0) return value == Integer.parseInt(range);
        String low = range.substring(0, dots);
        String high = range.substring(dots + 2);
        return (low.isEmpty() || value >= Integer.parseInt(low)) && (high.isEmpty() || value <= Integer.parseInt(high));
    }

    private static List<LivingEntity> targets(CommandSourceStack source, String selector) {
        List<LivingEntity> found = new ArrayList<>();
        if (selector.equals("@s")) {
            if (source.getEntity() instanceof LivingEntity entity) found.add(entity);
        } else {
            Matcher m = match(selector, "@e\\[tag=([^,\\]]+)(?:,uuid=([^\\]]+))?\\]");
            String uuid = m == null ? selector : m.group(2);
            // A player's name, which the game accepts as a target, goes to UUID.fromString here,
            // which throws, so the line fails as an unknown command.
            UUID id = uuid == null ? null : UUID.fromString(uuid);
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    // Only living things are kept, where the game's @e, @s and UUID targets also
                    // select other entities.
                    if (entity instanceof LivingEntity living && (m == null || entity.getTags().contains(m.group(1)))
                            && (id == null || entity.getUUID().equals(id))) {
                        found.add(living);
                    }
                }
            }
        }
        if (found.isEmpty()) throw new IllegalStateException("No entity was found");
        return found;
    }

    private static LivingEntity one(CommandSourceStack source, String selector) {
        List<LivingEntity> found = targets(source, selector);
        if (found.size() > 1) throw new IllegalStateException("Only one entity is allowed");
        return found.get(0);
    }

    /** A score holder: @s is the source's entity, anything else a scoreboard name. */
    private static String holder(CommandSourceStack source, String name) {
        return name.equals("@s") ? one(source, name).getScoreboardName() : name;
    }

    private static Objective objective(CommandSourceStack source, String name) {
        Objective objective = source.getServer().getScoreboard().getObjective(name);
        if (objective == null) throw new IllegalStateException("Unknown scoreboard objective '" + name + "'");
        return objective;
    }
}
