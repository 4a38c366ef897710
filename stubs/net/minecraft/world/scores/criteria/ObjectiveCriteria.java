// Stand-in for the game's ObjectiveCriteria: only the dummy criterion, whose scores change only
// when set.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {

    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    public enum RenderType {
        INTEGER
    }
}
