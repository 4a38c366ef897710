// Stand-in for the game's LocalPlayer: the client's copy of the player, with the keys it holds.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {

    public final Input input = new Input();

    public LocalPlayer(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
