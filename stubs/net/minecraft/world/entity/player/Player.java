// Stand-in for the game's Player: a living entity with a name, which is its scoreboard name.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final String name;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level, uuid, 20);
        this.name = name;
    }

    @Override
    public String getScoreboardName() {
        return name;
    }
}
