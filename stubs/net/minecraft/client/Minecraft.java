// Stand-in for the game's client, Minecraft: the local player, the open menu, the font, the
// window and the integrated server of a singleplayer game. It does not rebuild the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {

    private static Minecraft instance;

    public LocalPlayer player;
    /** The open menu, null while the player is in the world. */
    public Object screen;
    public final Font font = new Font();
    /**
     * A fixed size, where the game's GUI-scaled size follows the window's size and the GUI scale
     * setting.
     */
    private final Window window = new Window(427, 240);
    private final IntegratedServer singleplayerServer;

    public Minecraft(IntegratedServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /**
     * Only ClientTickEvent.Post is posted; the game's tick also posts ClientTickEvent.Pre first
     * and runs the whole client between the two.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
