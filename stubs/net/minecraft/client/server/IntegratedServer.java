// Stand-in for the game's IntegratedServer: the server of a singleplayer game, in the client's process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
