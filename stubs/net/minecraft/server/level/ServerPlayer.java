// Stand-in for the game's ServerPlayer: the server's copy of the player, with the chat lines it
// received, in order.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    /** Chat lines received; a failure's line starts with "[failure] ". */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, false);
    }
}
