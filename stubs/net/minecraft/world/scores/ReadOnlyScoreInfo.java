// Stand-in for the game's ReadOnlyScoreInfo: one holder's score, read without creating it.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {

    int value();

    /** The score's value, 0 when the holder has none. */
    static int safeGetValue(ReadOnlyScoreInfo info) {
        return info != null ? info.value() : 0;
    }
}
