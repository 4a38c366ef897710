// Stand-in for the game's Scoreboard: objectives by name, and per objective the scores keyed by
// the holder's scoreboard name; a new score is 0.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {

    private final Map<String, Objective> objectives = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * Ignores the criteria, display name, render type, auto-update flag and number format and
     * keeps only an empty score map; the game's Scoreboard stores them on the new objective.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        }
        Objective objective = new Objective();
        objectives.put(name, objective);
        return objective;
    }

    public ScoreAccess getOrCreatePlayerScore(Entity holder, Objective objective) {
        return getOrCreatePlayerScore(holder.getScoreboardName(), objective);
    }

    /** The score of a holder named as the game's commands name it, e.g. "Dev". */
    public ScoreAccess getOrCreatePlayerScore(String name, Objective objective) {
        objective.scores.putIfAbsent(name, 0);
        return new ScoreAccess() {
            @Override
            public int get() {
                return objective.scores.get(name);
            }

            @Override
            public void set(int value) {
                objective.scores.put(name, value);
            }
        };
    }

    /** The holder's score, read only, or null when it has none. */
    public ReadOnlyScoreInfo getPlayerScoreInfo(Entity holder, Objective objective) {
        Integer value = getScore(holder.getScoreboardName(), objective);
        return value == null ? null : () -> value;
    }

    /** The holder's score, or null when it has none. */
    public Integer getScore(String name, Objective objective) {
        return objective.scores.get(name);
    }
}
