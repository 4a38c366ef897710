// Stand-in for the game's CommandSourceStack: who runs a command, a player or the server, and
// where its feedback goes: a player's chat, or the server's console.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, true);
    }

    /**
     * allowLogging is ignored, where the game, when it is true, also sends the message to other
     * operators and to its log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get().getString());
    }

    public void sendFailure(Component message) {
        // The game shows a failure in red with no prefix, and here the prefix marks it in plain
        // text.
        send("[failure] " + message.getString());
    }

    private void send(String line) {
        if (silent) return;
        if (entity instanceof ServerPlayer player) {
            player.chat.add(line);
        } else {
            System.out.println("[server] " + line);
        }
    }
}
