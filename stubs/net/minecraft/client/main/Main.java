// The stand-in game's own start. It does the game's part and no more: loads the mod on a mod bus,
// starts a singleplayer world with one player, Dev, on the ground at 0 64 0, and turns typed
// lines into commands, keys and ticks. After each line it prints the chat the player received and
// the game's own commands the mod handed the server (repeats folded into a count).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.example.sharks_in_deep_water.SharksInDeepWaterMod;
import com.min01.tickrateapi.util.TickrateUtil;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class Main {

    private static final String USAGE = "usage: /<command> | spawn <type> <x> <y> <z> [health] | hit <mob> <damage>"
            + " | key <letter> [ticks] | scroll up|down | jump | land | look <yaw> <pitch> | tag add|remove <name>"
            + " | hold grimoire|nothing | tick <n> | hud <file.png> | state";

    /** The game loads a mod once per run. */
    public static final List<KeyMapping> KEY_MAPPINGS;
    public static final Map<ResourceLocation, LayeredDraw.Layer> GUI_LAYERS;

    static {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        IEventBus modBus = BusBuilder.builder().build();
        new SharksInDeepWaterMod(modBus);
        KEY_MAPPINGS = modBus.post(new RegisterKeyMappingsEvent()).keyMappings;
        GUI_LAYERS = modBus.post(new RegisterGuiLayersEvent()).layers;
    }

    public final IntegratedServer server = new IntegratedServer();
    public final Minecraft mc = new Minecraft(server);
    public final ServerPlayer serverPlayer;
    public final LocalPlayer player;
    public final List<LivingEntity> mobs = new ArrayList<>();
    /** The grimoire in the player's hotbar, drawn there every frame. */
    public final ItemStack grimoire = new ItemStack(SharksInDeepWaterMod.GRIMOIRE.get());
    public BlockEntityWithoutLevelRenderer grimoireRenderer;
    public GuiGraphics frame;
    /** Milliseconds per tick: the game's pace is 20 ticks a second. */
    public long tickMillis = 50;
    private int chatShown;
    private int commandsShown;

    public Main() {
        UUID uuid = UUID.randomUUID();
        // The server and client players are separate objects sharing one UUID, as in the game, but
        // the commands below set each copy directly where the game syncs them over its connection.
        serverPlayer = new ServerPlayer(server.overworld(), uuid, "Dev");
        player = new LocalPlayer(new Level(new Scoreboard()), uuid, "Dev");
        for (Player copy : List.of(serverPlayer, player)) {
            copy.setPos(0, 64, 0);
            copy.setOnGround(true);
        }
        server.getPlayerList().placeNewPlayer(serverPlayer);
        mc.player = player;
        server.start();
        grimoire.getItem().initializeClient(extensions -> grimoireRenderer = extensions.getCustomRenderer());
    }

    public static void main(String[] args) throws IOException {
        Main game = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                game.run(line.trim());
            } catch (IllegalArgumentException | IndexOutOfBoundsException | NoSuchElementException e) {
                System.out.println(USAGE);
            }
        }
    }

    public void run(String line) throws IOException {
        String[] word = line.split(" +");
        switch (line.startsWith("/") ? "/" : word[0]) {
            case "/" -> server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), line);
            case "spawn" -> spawn(word);
            case "hit" -> mobs.get(Integer.parseInt(word[1]) - 1).hurt(new DamageSource(serverPlayer), Float.parseFloat(word[2]));
            case "key" -> holdKey(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1);
            case "scroll" -> scroll(word[1]);
            case "jump" -> jump();
            case "land" -> {
                serverPlayer.setOnGround(true);
                player.setOnGround(true);
            }
            case "look" -> {
                serverPlayer.setRot(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                player.setRot(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
            }
            case "tag" -> {
                if (word[1].equals("add")) serverPlayer.addTag(word[2]);
                else if (word[1].equals("remove")) serverPlayer.removeTag(word[2]);
                else throw new IllegalArgumentException(line);
            }
            case "hold" -> {
                ItemStack held = switch (word[1]) {
                    case "grimoire" -> grimoire;
                    case "nothing" -> ItemStack.EMPTY;
                    default -> throw new IllegalArgumentException(line);
                };
                // Both players get the very same stack object, where the game keeps a separate
                // copy on the client.
                serverPlayer.setMainHandItem(held);
                player.setMainHandItem(held);
            }
            case "tick" -> tick(Integer.parseInt(word[1]));
            case "hud" -> drawFrame(new File(word[1]));
            case "state" -> printState();
            default -> throw new IllegalArgumentException(line);
        }
        printNews();
    }

    private void spawn(String[] word) {
        ServerLevel level = server.overworld();
        // Every type gets a plain LivingEntity of 0.6 by 1.8 with the given health, 20 when left
        // out, where the game builds that type's own entity with its own size and health.
        LivingEntity mob = new LivingEntity(new EntityType(ResourceLocation.parse(word[1]), 0.6f, 1.8f), level,
                UUID.randomUUID(), word.length > 5 ? Float.parseFloat(word[5]) : 20);
        mob.setPos(Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]));
        level.addFreshEntity(mob);
        mobs.add(mob);
        System.out.println("mob " + mobs.size() + ": " + word[1]);
    }

    private void holdKey(String letter, int ticks) {
        KeyMapping key = KEY_MAPPINGS.stream()
                .filter(mapping -> mapping.getKey().getValue() == Character.toUpperCase(letter.charAt(0)))
                .findFirst().orElseThrow();
        key.setDown(true);
        tick(ticks);
        key.setDown(false);
        tick(1);
    }

    private void scroll(String direction) {
        double delta = switch (direction) {
            case "up" -> 1;
            case "down" -> -1;
            default -> throw new IllegalArgumentException(direction);
        };
        if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) {
            System.out.println("the hotbar selection moves");
        }
    }

    /** Jump is held for one tick, then let go for one; a player on the ground leaves it. */
    private void jump() {
        // The player stays off the ground until a land line, where in the game gravity would bring
        // it down.
        if (player.onGround()) {
            serverPlayer.setOnGround(false);
            player.setOnGround(false);
        }
        player.input.jumping = true;
        tick(1);
        player.input.jumping = false;
        tick(1);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            long next = System.currentTimeMillis() + tickMillis;
            // Client and server tick in turn on this one thread, where the game's integrated
            // server ticks on a thread of its own, so the order between them is not fixed there.
            mc.tick();
            server.tickServer();
            try {
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void drawFrame(File file) throws IOException {
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        frame = new GuiGraphics(width, height);
        frame.fill(0, 0, width, height, 0xFF4A6A8A); // the world behind the HUD
        for (LayeredDraw.Layer layer : GUI_LAYERS.values()) {
            layer.render(frame, DeltaTracker.ZERO);
        }
        grimoireRenderer.renderByItem(grimoire, ItemDisplayContext.GUI, new PoseStack(), null, 0xF000F0, 0);
        ImageIO.write(frame.getImage(), "png", file);
        System.out.println("hud " + file + ": " + String.join(" | ", frame.strings));
        StringBuilder covers = new StringBuilder("grimoire bones:");
        ((GeoItemRenderer<?>) grimoireRenderer).getBones()
                .forEach(bone -> covers.append(' ').append(bone.getName()).append(' ').append(bone.getRotY()));
        System.out.println(covers);
    }

    private void printState() {
        Scoreboard scoreboard = server.getScoreboard();
        StringBuilder out = new StringBuilder("Dev: tags " + serverPlayer.getTags());
        for (String name : List.of("souls", "freeze_pwr")) {
            Objective objective = scoreboard.getObjective(name);
            out.append(", ").append(name).append(' ')
                    .append(objective == null ? "none" : ReadOnlyScoreInfo.safeGetValue(scoreboard.getPlayerScoreInfo(serverPlayer, objective)));
        }
        System.out.println(out + describe(serverPlayer) + ", holding "
                + (serverPlayer.getMainHandItem() == grimoire ? "grimoire" : "nothing"));
        for (int i = 0; i < mobs.size(); i++) {
            LivingEntity mob = mobs.get(i);
            System.out.println("mob " + (i + 1) + ": " + EntityType.getKey(mob.getType()) + ", health " + mob.getHealth()
                    + ", tags " + mob.getTags() + describe(mob));
        }
    }

    private static String describe(LivingEntity entity) {
        return ", effects " + entity.getActiveEffects() + ", data " + entity.data + ", modifiers " + entity.modifiers.values()
                + ", tickrate " + TickrateUtil.getTickrate(entity) + ", motion " + entity.getDeltaMovement();
    }

    private void printNews() {
        List<String> chat = serverPlayer.chat;
        for (; chatShown < chat.size(); chatShown++) {
            System.out.println("[chat] " + chat.get(chatShown));
        }
        Map<String, Integer> commands = new LinkedHashMap<>();
        for (String command : server.gameCommands.subList(commandsShown, server.gameCommands.size())) {
            commands.merge(command, 1, Integer::sum);
        }
        commandsShown = server.gameCommands.size();
        commands.forEach((command, count) -> System.out.println("[game] " + command + (count > 1 ? "  (x" + count + ")" : "")));
    }
}
