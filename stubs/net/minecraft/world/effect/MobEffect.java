// Stand-in for the game's MobEffect: a kind of status effect, by id; two with one id are the same.
package net.minecraft.world.effect;

public class MobEffect {

    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by id, where the game compares its effects by identity.
        return other instanceof MobEffect effect && effect.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
