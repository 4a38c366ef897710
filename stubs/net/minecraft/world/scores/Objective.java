// Stand-in for the game's Objective: one scoreboard objective's scores, by holder name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    final Map<String, Integer> scores = new HashMap<>();
}
