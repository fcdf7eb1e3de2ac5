// Part of the stand-in host (the game's part): loads the mod as the game would, runs one integrated server and
// one client in this thread, and turns each input line into what a player does, printing what the game shows.
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.gl.program.Program;
import net.caffeinemc.mods.sodium.client.gl.shader.GlProgram;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

public final class Host implements Consumer<String>, AutoCloseable {
    private static final String MOD_ID = "omegaflashlight";
    private static final int SCREEN_W = 854, SCREEN_H = 480;

    private final Path runDir;
    private final int opLevel;
    private final ModLoading mods;
    private final Minecraft mc;
    private final MinecraftServer server;
    private final ResourceProvider resources;
    private final List<PayloadRegistrar.Registration<?>> payloads;
    private ServerPlayer player;
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    private final Map<String, RemotePlayer> remotes = new LinkedHashMap<>();
    private GuiGraphics lastGui;
    /** Payloads the client sent: the server handles them after the client's part of the line or tick, as over a connection. */
    private final List<CustomPacketPayload> outbox = new ArrayList<>();
    private int mouseX = -1, mouseY = -1;

    public Host(Map<String, String> options) throws Exception {
        runDir = Paths.get(options.getOrDefault("run-dir", "run")).toAbsolutePath();
        opLevel = Integer.parseInt(options.getOrDefault("op", "4"));
        Files.createDirectories(runDir);
        List<String> loaded = new ArrayList<>(List.of("minecraft", "neoforge", MOD_ID));
        if (options.containsKey("sodium") || options.containsKey("sodium06")) loaded.add("sodium");
        if (options.containsKey("iris") || options.containsKey("iris-pack")) loaded.add("iris");
        ModList modList = ModList.create(loaded);

        // The game exists before any mod is constructed.
        RenderSystem.initRenderThread();
        mc = new Minecraft();
        mc.getWindow().setSize(SCREEN_W, SCREEN_H);
        // Sodium takes over the terrain rendering.
        if (loaded.contains("sodium")) mc.levelRenderer.terrainRenderer = new SodiumWorldRenderer();

        // Load: construct the mod, route its subscribers, then the game's loading events in order.
        ConfigTracker.INSTANCE.configDir = runDir.resolve("config");
        mods = new ModLoading(MOD_ID);
        modList.addContainer(mods.container);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            mods.postMod(new RegisterEvent(registry.key(), registry));
        }
        print("[HOST] registries: " + BuiltInRegistries.REGISTRY.stream()
                .map(r -> r.key().location().getPath() + "=" + r.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).count())
                .filter(s -> !s.endsWith("=0")).toList());
        // Only the common configs are loaded; NeoForge also loads client configs at startup and
        // server configs when a world starts.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, ConfigTracker.INSTANCE.configDir);
        mods.postMod(new FMLCommonSetupEvent()).runEnqueuedWork();
        mods.postMod(new FMLClientSetupEvent()).runEnqueuedWork();
        mods.postMod(new RegisterKeyMappingsEvent());
        mods.postMod(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        mods.postMod(new EntityRenderersEvent.RegisterRenderers());
        Set<ModelResourceLocation> extraModels = new HashSet<>();
        mods.postMod(new ModelEvent.RegisterAdditional(extraModels));
        mods.postMod(new RegisterMenuScreensEvent());
        payloads = mods.postMod(new RegisterPayloadHandlersEvent()).getRegistrations();
        List<AddPackFindersEvent.AddedPack> packs = new ArrayList<>();
        for (PackType type : PackType.values()) packs.addAll(mods.postMod(new AddPackFindersEvent(type)).getAddedPacks());
        resources = resourceProvider(packs);
        mc.getTextureManager().reload(resources);
        mc.gameRenderer.loadShaders(resources);
        mods.postMod(new RegisterShadersEvent(resources));
        if (options.containsKey("iris-pack")) IrisApi.getInstance().loadShaderPack();
        mc.getModelManager().reload(resources, extraModels);

        // Play: the integrated server with its commands, then the local player logs in.
        server = new MinecraftServer();
        server.getRecipeManager().loadRecipes(Host.class.getClassLoader());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        installHooks();
        mc.level = new ClientLevel(server.overworld());
        mc.levelRenderer.setLevel(mc.level);
        login();
    }

    // ------------------------------------------------------------------ loading helpers

    /** The mod's resources, with the built-in pack folders the mod added in front of them. */
    private static ResourceProvider resourceProvider(List<AddPackFindersEvent.AddedPack> packs) {
        ClassLoader loader = Host.class.getClassLoader();
        List<String> roots = new ArrayList<>();
        for (AddPackFindersEvent.AddedPack pack : packs) {
            if (pack.packType() == PackType.CLIENT_RESOURCES) roots.add(pack.location().getPath() + "/");
        }
        roots.add("");
        return location -> {
            for (String root : roots) {
                String path = root + "assets/" + location.getNamespace() + "/" + location.getPath();
                if (loader.getResource(path) != null) {
                    PackResources source = () -> root.isEmpty() ? "mod_resources" : root;
                    return Optional.of(new Resource(source, () -> {
                        InputStream in = loader.getResourceAsStream(path);
                        if (in == null) throw new IOException("missing " + path);
                        return in;
                    }));
                }
            }
            return Optional.empty();
        };
    }

    private void installHooks() {
        // A payload the client sends goes through its codec, then to its handler on the server (deliverSent).
        PacketDistributor.toServerHook = outbox::add;
        // The server opened a menu: the client builds its copy from the same extra data and opens its screen.
        ServerPlayer.menuOpenedHook = opening -> {
            if (opening.player() != player || mc.player == null) return;
            AbstractContainerMenu serverMenu = opening.menu();
            LocalPlayer lp = mc.player;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(opening.extraData()), RegistryAccess.EMPTY);
            AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, lp.getInventory(), buf);
            serverMenu.setRemote(clientMenu);
            serverMenu.broadcastChanges();
            lp.containerMenu = clientMenu;
            mc.setScreen(MenuScreens.create(serverMenu.getType(), clientMenu, lp.getInventory(), opening.title()));
            print("[MENU] opened " + BuiltInRegistries.MENU.getKey(serverMenu.getType()) + " #" + serverMenu.containerId
                    + " \"" + opening.title().getString() + "\"" + (mc.screen != null ? " screen " + mc.screen.getClass().getSimpleName() : ""));
        };
        ServerPlayer.menuClosedHook = sp -> {
            if (sp != player || mc.player == null) return;
            mc.player.containerMenu = mc.player.inventoryMenu;
            if (mc.screen instanceof AbstractContainerScreen<?>) mc.setScreen(null);
            print("[MENU] closed");
        };
        // A block the server changed reaches the client's renderer, whose sections there need new meshes.
        ServerLevel.blockUpdatedHook = mc.levelRenderer::setBlockDirty;
    }

    private void deliverSent() {
        while (!outbox.isEmpty()) deliver(outbox.remove(0));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = payloads.stream()
                .filter(r -> r.type().id().equals(payload.type().id())).findFirst()
                .orElseThrow(() -> new IllegalStateException("unregistered payload " + payload.type().id()));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        ((StreamCodec) reg.codec()).encode(buf, payload);
        int size = buf.unwrap().readableBytes();
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf);
        print("[PACKET] " + payload.type().id() + " (" + size + " bytes) " + decoded);
        ServerPlayer sender = player;
        reg.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    // ------------------------------------------------------------------ players

    private void login() {
        if (player != null) throw new IllegalStateException("already logged in");
        player = new ServerPlayer(server, server.overworld(), "Player", opLevel);
        player.moveTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        LocalPlayer lp = new LocalPlayer(mc.level, "Player", player.getInventory());
        mc.level.addFreshEntity(lp);
        mc.player = lp;
        mc.gameMode = new MultiPlayerGameMode(new MultiPlayerGameMode.ServerLink() {
            @Override
            public void slotClick(int containerId, int slotId, int button, ClickType type) {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu.containerId != containerId) return;
                menu.clicked(slotId, button, type, player);
                menu.broadcastChanges();
            }

            @Override
            public void closeContainer(int containerId) {
                if (player.containerMenu.containerId == containerId) player.doCloseContainer();
            }
        });
        syncClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        print("[LOGIN] Player (op level " + opLevel + ")");
        inventory(player);
    }

    private void logout() {
        if (player == null) throw new IllegalStateException("not logged in");
        mc.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.getPlayerList().remove(player);
        mc.player.discard();
        mc.player = null;
        player = null;
        print("[LOGOUT] Player");
    }

    private ServerPlayer requirePlayer() {
        if (player == null) throw new IllegalStateException("no player is logged in");
        return player;
    }

    /** Positions and rotations go from the server players to their client copies. */
    private void syncClient() {
        if (player != null && mc.player != null) copyPose(player, mc.player);
        for (Map.Entry<String, ServerPlayer> e : others.entrySet()) copyPose(e.getValue(), remotes.get(e.getKey()));
    }

    private static void copyPose(Player from, Player to) {
        to.xo = to.getX(); to.yo = to.getY(); to.zo = to.getZ();
        to.yRotO = to.getYRot(); to.xRotO = to.getXRot();
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.walkDistO = from.walkDistO; to.walkDist = from.walkDist;
        to.oBob = from.oBob; to.bob = from.bob;
        to.setSprinting(from.isSprinting());
    }

    // ------------------------------------------------------------------ input lines

    @Override
    public void accept(String line) {
        ConfigTracker.INSTANCE.checkForChanges();
        String trimmed = line.trim();
        if (trimmed.startsWith("/")) {
            command(requirePlayer(), trimmed);
            return;
        }
        String[] a = trimmed.split("\\s+");
        try {
            run(a);
            deliverSent();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void run(String[] a) throws IOException {
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "login" -> login();
            case "logout" -> logout();
            case "respawn" -> respawn();
            case "give" -> give(requirePlayer(), a);
            case "inventory" -> inventory(requirePlayer());
            case "slot" -> { requirePlayer().getInventory().selected = Integer.parseInt(a[1]); print("[HOTBAR] slot " + a[1]); }
            case "offhand" -> swap(requirePlayer(), EquipmentSlot.OFFHAND);
            case "wear" -> swap(requirePlayer(), EquipmentSlot.HEAD);
            case "use" -> use(requirePlayer());
            case "useon" -> useOn(requirePlayer(), pos(a, 1), a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "setblock" -> { server.overworld().setBlock(pos(a, 1), block(a[4]).defaultBlockState(), 3); print("[BLOCK] " + pos(a, 1) + " = " + a[4]); }
            case "break" -> breakBlock(pos(a, 1));
            case "block" -> print("[BLOCK] " + pos(a, 1) + " = " + server.overworld().getBlockState(pos(a, 1)));
            case "craft" -> craft(requirePlayer(), Arrays.copyOfRange(a, 1, a.length));
            case "tooltip" -> tooltip(requirePlayer().getMainHandItem());
            case "tint" -> print("[TINT] layer " + a[1] + " = " + String.format("%08X", mc.getItemColors().getColor(requirePlayer().getMainHandItem(), Integer.parseInt(a[1]))));
            case "property" -> property(requirePlayer().getMainHandItem(), ResourceLocation.parse(a[1]));
            case "suggest" -> suggest(String.join(" ", Arrays.copyOfRange(a, 1, a.length)).replace("|", ""));
            case "key" -> key(a[1], a.length > 2 ? a[2] : "press");
            case "scroll" -> scroll(Double.parseDouble(a[1]));
            case "click" -> clickSlot(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "left");
            case "menu" -> menu();
            case "close" -> closeScreen();
            case "mouse" -> mouse(a);
            case "type" -> { for (char c : String.join(" ", Arrays.copyOfRange(a, 1, a.length)).toCharArray()) screen().charTyped(c, 0); }
            case "press" -> screen().keyPressed(keyCode(a[1]), 0, 0);
            case "screen" -> describeScreen();
            case "mods" -> mods(a);
            case "creative" -> creative();
            case "look" -> { requirePlayer().setYRot(Float.parseFloat(a[1])); player.setXRot(Float.parseFloat(a[2])); syncClient(); }
            case "tp" -> { requirePlayer().setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])); syncClient(); }
            case "walk" -> walk(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("sprint"));
            case "weather" -> weather(a[1]);
            case "player" -> otherPlayer(a);
            case "as" -> as(a);
            case "entities" -> entities();
            case "saveload" -> saveLoad(Arrays.copyOfRange(a, 1, a.length));
            case "particle" -> { mc.particleEngine.add(new SingleQuadParticle(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]))); print("[PARTICLE] added"); }
            case "render" -> { for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) frame(); }
            case "screenshot" -> screenshot(a[1], runDir.resolve(a[2]));
            case "uniforms" -> uniforms(a.length > 1 ? a[1] : null);
            case "uniform" -> uniform(a[1], a[2]);
            default -> throw new IllegalArgumentException("unknown action: " + a[0]);
        }
    }

    // ------------------------------------------------------------------ time

    private void tick(int n) {
        // The client's tick and the server's run one after the other in this thread, client first,
        // with sent payloads delivered between them; the game runs the integrated server on a
        // thread of its own.
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            if (mc.screen != null) mc.screen.tick();
            mc.gui.tick();
            mc.particleEngine.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            deliverSent();
            server.tickServer();
            syncClient();
            ConfigTracker.INSTANCE.checkForChanges();
        }
    }

    /** walk N [sprint]: the player walks (or sprints) ahead on the ground for N ticks; sprinting lasts until the next walk. */
    private void walk(int ticks, boolean sprint) {
        ServerPlayer p = requirePlayer();
        p.setSprinting(sprint);
        double speed = sprint ? 0.28 : 0.216, yaw = Math.toRadians(p.getYRot());
        for (int i = 0; i < ticks; i++) {
            // The player is moved straight by a fixed step each tick, without the input and
            // friction that the game's own movement goes through.
            p.move(new Vec3(-Math.sin(yaw) * speed, 0, Math.cos(yaw) * speed));
            tick(1);
        }
        print("[WALK] " + ticks + " ticks" + (sprint ? " sprinting" : "") + " to " + p.position() + " walkDist " + p.walkDist + " bob " + p.bob);
    }

    private void respawn() {
        ServerPlayer old = requirePlayer();
        mc.setScreen(null);
        old.doCloseContainer();
        // The game builds a new ServerPlayer on respawn and copies its data over; here the same
        // server player is kept and moved back to the spawn point, and only the client gets a new
        // LocalPlayer.
        old.moveTo(0.5, 64, 0.5, 0, 0);
        LocalPlayer lp = new LocalPlayer(mc.level, "Player", old.getInventory());
        mc.player.discard();
        mc.level.addFreshEntity(lp);
        mc.player = lp;
        syncClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
        print("[RESPAWN] Player");
    }

    private void weather(String kind) {
        boolean rain = !kind.equals("clear"), thunder = kind.equals("thunder");
        server.overworld().setWeatherParameters(rain ? 0 : 6000, rain ? 6000 : 0, rain, thunder);
        // The game moves the rain and thunder levels toward their targets a little each tick; here
        // they are set to full or to zero at once.
        server.overworld().setRainLevel(rain ? 1f : 0f);
        server.overworld().setThunderLevel(thunder ? 1f : 0f);
        print("[WEATHER] " + kind);
    }

    // ------------------------------------------------------------------ items and blocks

    private static Item item(String id) {
        ResourceLocation loc = id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath(MOD_ID, id);
        Item item = BuiltInRegistries.ITEM.get(loc);
        if (item == null && !id.contains(":")) item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static Block block(String id) {
        ResourceLocation loc = id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.withDefaultNamespace(id);
        Block block = BuiltInRegistries.BLOCK.get(loc);
        if (block == null) block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        return block;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void give(ServerPlayer p, String[] a) {
        ItemStack stack = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        String shown = stack.toString();
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        print("[GIVE] " + shown + " to " + p.getName().getString());
    }

    private void inventory(ServerPlayer p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) print("[INV] " + (i == inv.selected ? "*" : "") + i + ": " + s);
        }
        print("[INV] head: " + p.getItemBySlot(EquipmentSlot.HEAD) + ", offhand: " + p.getOffhandItem());
    }

    /** Moves the held stack into the given slot and the stack there into the hand. */
    private void swap(ServerPlayer p, EquipmentSlot slot) {
        ItemStack held = p.getMainHandItem();
        ItemStack other = p.getItemBySlot(slot);
        p.setItemSlot(EquipmentSlot.MAINHAND, other);
        p.setItemSlot(slot, held);
        print("[EQUIP] " + slot.name().toLowerCase(Locale.ROOT) + ": " + held);
    }

    /** Right-click in the air with the main hand: the client's use first, then the server's. */
    private void use(ServerPlayer p) {
        ItemStack clientStack = mc.player.getMainHandItem();
        clientStack.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        ItemStack stack = p.getMainHandItem();
        // The game skips the use while the item is on cooldown and puts the returned stack into
        // the hand; here no cooldown is checked and the returned stack is discarded, only its
        // result printed.
        InteractionResult result = stack.use(p.level(), p, InteractionHand.MAIN_HAND).getResult();
        print("[USE] " + stack.getItem() + " -> " + result);
    }

    /** Right-click a block face: the block's own use comes first, then the held item's. */
    private void useOn(ServerPlayer p, BlockPos pos, Direction face) {
        Level level = p.level();
        BlockHitResult hit = new BlockHitResult(face, pos);
        BlockState state = level.getBlockState(pos);
        // In the game the block first gets the held item through useItemOn, and its empty-hand use
        // is skipped while the player sneaks holding an item; here only the empty-hand use and
        // then the item's useOn run.
        InteractionResult result = state.useWithoutItem(level, p, hit);
        if (result != InteractionResult.SUCCESS && result != InteractionResult.CONSUME && !p.getMainHandItem().isEmpty()) {
            result = p.getMainHandItem().useOn(new UseOnContext(level, p, InteractionHand.MAIN_HAND, hit));
        }
        print("[USEON] " + pos + " " + state + " -> " + result);
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = server.overworld().getBlockState(pos);
        server.overworld().destroyBlock(pos, true);
        print("[BREAK] " + pos + " " + state);
        for (Entity e : server.overworld().getAllEntities()) {
            if (e instanceof ItemEntity item && e.tickCount == 0) print("[DROP] " + item.getItem());
        }
    }

    /** Crafts from the listed items (ids, or inv:N for a stack from the inventory) in the smallest square grid. */
    private void craft(ServerPlayer p, String[] tokens) {
        List<ItemStack> items = new ArrayList<>();
        for (String t : tokens) {
            if (t.equals("-")) items.add(ItemStack.EMPTY);
            else if (t.startsWith("inv:")) items.add(p.getInventory().getItem(Integer.parseInt(t.substring(4))).copyWithCount(1));
            else items.add(new ItemStack(item(t)));
        }
        int side = items.size() <= 4 ? 2 : 3;
        while (items.size() < side * side) items.add(ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(side, side, items);
        var recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, p.level());
        if (recipe.isEmpty()) {
            print("[CRAFT] no recipe");
            return;
        }
        ItemStack result = recipe.get().value().assemble(input, RegistryAccess.EMPTY);
        print("[CRAFT] " + recipe.get().id() + " -> " + result);
        if (!result.isEmpty() && !p.getInventory().add(result)) p.drop(result, false);
    }

    private void tooltip(ItemStack stack) {
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL)) {
            Integer color = line.getStyle().getColor() != null ? line.getStyle().getColor().getValue() : null;
            print("[TOOLTIP] " + line.getString() + (color != null ? String.format(" (color #%06X)", color) : ""));
        }
    }

    private void property(ItemStack stack, ResourceLocation name) {
        var function = ItemProperties.getProperty(stack, name);
        print("[PROPERTY] " + name + " = " + (function == null ? "none" : function.call(stack, mc.level, mc.player, 0)));
    }

    // ------------------------------------------------------------------ commands

    private void command(ServerPlayer p, String line) {
        print("[COMMAND] " + line);
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
        syncClient();
    }

    private void suggest(String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        var dispatcher = server.getCommands().getDispatcher();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(input, requirePlayer().createCommandSourceStack());
        List<String> texts = dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(Suggestion::getText).toList();
        print("[SUGGEST] " + texts);
    }

    // ------------------------------------------------------------------ keys, mouse and screens

    private static int keyCode(String name) {
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "]" -> GLFW.GLFW_KEY_RIGHT_BRACKET;
            case "'" -> GLFW.GLFW_KEY_APOSTROPHE;
            case "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> {
                String n = name.toUpperCase(Locale.ROOT);
                if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) yield n.charAt(0);
                throw new IllegalArgumentException("unknown key " + name);
            }
        };
    }

    /** A key by its GLFW name or by a key mapping's name: press (down and up), down (held) or up. */
    private void key(String name, String action) {
        KeyMapping mapping = KeyMapping.get(name);
        InputConstants.Key key = mapping != null ? mapping.getKey() : InputConstants.Type.KEYSYM.getOrCreate(keyCode(name));
        boolean down = !action.equals("up");
        if (!action.equals("up")) {
            if (mc.screen != null) {
                mc.screen.keyPressed(key.getValue(), 0, 0);
            } else {
                KeyMapping.click(key);
            }
        }
        KeyMapping.set(key, action.equals("down"));
        InputConstants.setKeyDown(key.getValue(), action.equals("down"));
        print("[KEY] " + name + " " + action + (down && mc.screen != null ? " (to screen)" : ""));
    }

    /** A mouse wheel step: the game event first; when nothing cancels it, the screen or the hotbar scrolls. */
    private void scroll(double dy) {
        // The game posts this event only when no screen is open, and hands scrolls over a screen
        // to the screen's own events; here it is posted before either case.
        InputEvent.MouseScrollingEvent event = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(dy));
        if (event.isCanceled()) {
            print("[SCROLL] " + dy + " cancelled");
        } else if (mc.screen != null) {
            mc.screen.mouseScrolled(mouseX, mouseY, 0, dy);
            print("[SCROLL] " + dy + " to screen");
        } else if (mc.player != null) {
            Inventory inv = mc.player.getInventory();
            inv.selected = Math.floorMod(inv.selected - (int) Math.signum(dy), 9);
            print("[SCROLL] " + dy + " hotbar slot " + inv.selected);
        }
    }

    private Screen screen() {
        if (mc.screen == null) throw new IllegalStateException("no screen is open");
        return mc.screen;
    }

    /** mouse click X Y [button] | mouse drag X Y [button] | mouse release X Y [button] | mouse move X Y. */
    private void mouse(String[] a) {
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]);
        int button = a.length > 4 ? Integer.parseInt(a[4]) : 0;
        Screen s = screen();
        switch (a[1]) {
            case "click" -> s.mouseClicked(x, y, button);
            case "drag" -> s.mouseDragged(x, y, button, x - mouseX, y - mouseY);
            case "release" -> s.mouseReleased(x, y, button);
            case "move" -> { }
            default -> throw new IllegalArgumentException("mouse click|drag|release|move X Y");
        }
        mouseX = (int) x;
        mouseY = (int) y;
    }

    /** Clicks a slot of the open menu through its screen's game mode: left, right or shift (quick move). */
    private void clickSlot(int slot, String how) {
        AbstractContainerMenu menu = mc.player.containerMenu;
        ClickType type = how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, how.equals("right") ? 1 : 0, type, mc.player);
        print("[CLICK] slot " + slot + " " + how + " carried " + requirePlayer().containerMenu.getCarried());
    }

    private void menu() {
        AbstractContainerMenu server = requirePlayer().containerMenu;
        AbstractContainerMenu client = mc.player.containerMenu;
        print("[MENU] " + server.getClass().getSimpleName() + " #" + server.containerId + " carried " + server.getCarried());
        for (int i = 0; i < server.slots.size(); i++) {
            ItemStack s = server.slots.get(i).getItem();
            ItemStack c = i < client.slots.size() ? client.slots.get(i).getItem() : ItemStack.EMPTY;
            if (!s.isEmpty() || !c.isEmpty()) print("[MENU] slot " + i + ": " + s + (ItemStack.matches(s, c) ? "" : " (client: " + c + ")"));
        }
    }

    private void closeScreen() {
        if (mc.screen instanceof AbstractContainerScreen<?>) {
            mc.player.closeContainer();
        }
        mc.setScreen(null);
        print("[SCREEN] closed");
    }

    private void describeScreen() {
        Screen s = mc.screen;
        if (s == null) {
            print("[SCREEN] none");
            return;
        }
        print("[SCREEN] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\" " + s.width + "x" + s.height);
        for (AbstractWidget w : s.children()) {
            print("[WIDGET] " + w.getClass().getSimpleName() + " at " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                    + " \"" + w.getMessage().getString() + "\"" + (w instanceof EditBox box ? " value \"" + box.getValue() + "\"" : "") + (w.active ? "" : " inactive") + (w.visible ? "" : " hidden"));
        }
    }

    /** mods: the mod list; mods config ID: opens that mod's config screen through its factory, as the mod list does. */
    private void mods(String[] a) {
        if (a.length == 1) {
            // The game's mod list shows every loaded mod, minecraft and neoforge among them, each
            // with its own config screen check; this loop lists only this mod.
            for (String id : List.of(MOD_ID)) {
                boolean configurable = mods.container.getCustomExtension(IConfigScreenFactory.class).isPresent();
                print("[MODS] " + id + (configurable ? " (config)" : ""));
            }
            return;
        }
        ModContainer container = ModList.get().getModContainerById(a[2]).orElseThrow();
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException(a[2] + " has no config screen"));
        mc.setScreen(factory.createScreen(container, mc.screen));
        print("[SCREEN] " + mc.screen.getClass().getSimpleName());
    }

    /** creative: the creative inventory's view of each of the mod's tabs: its title and its items, built and listed in order. */
    private void creative() {
        for (Map.Entry<ResourceLocation, CreativeModeTab> e : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            if (!e.getKey().getNamespace().equals(MOD_ID)) continue;
            print("[CREATIVE] " + e.getKey() + " \"" + e.getValue().getDisplayName().getString() + "\"");
            for (ItemStack stack : e.getValue().getDisplayItems()) print("[CREATIVE] " + stack);
        }
    }

    // ------------------------------------------------------------------ other players and entities

    /** player add NAME X Y Z [YAW PITCH] | player remove NAME. */
    private void otherPlayer(String[] a) {
        String name = a[2];
        if (a[1].equals("remove")) {
            server.getPlayerList().remove(others.remove(name));
            remotes.remove(name).discard();
            print("[LOGOUT] " + name);
            return;
        }
        ServerPlayer sp = new ServerPlayer(server, server.overworld(), name, 0);
        sp.moveTo(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]),
                a.length > 6 ? Float.parseFloat(a[6]) : 0, a.length > 7 ? Float.parseFloat(a[7]) : 0);
        server.getPlayerList().placeNewPlayer(sp);
        RemotePlayer rp = new RemotePlayer(mc.level, name, sp.getInventory());
        mc.level.addFreshEntity(rp);
        others.put(name, sp);
        remotes.put(name, rp);
        syncClient();
        print("[LOGIN] " + name);
    }

    /** as NAME ACTION...: an item action (give, slot, offhand, wear, use, inventory, look, tp, /command) by another player. */
    private void as(String[] a) {
        ServerPlayer sp = others.get(a[1]);
        if (sp == null) throw new IllegalArgumentException("no player " + a[1]);
        String[] rest = Arrays.copyOfRange(a, 2, a.length);
        switch (rest[0]) {
            case "give" -> give(sp, rest);
            case "inventory" -> inventory(sp);
            case "slot" -> sp.getInventory().selected = Integer.parseInt(rest[1]);
            case "offhand" -> swap(sp, EquipmentSlot.OFFHAND);
            case "wear" -> swap(sp, EquipmentSlot.HEAD);
            case "use" -> print("[USE] " + a[1] + " -> " + sp.getMainHandItem().use(sp.level(), sp, InteractionHand.MAIN_HAND).getResult());
            case "look" -> { sp.setYRot(Float.parseFloat(rest[1])); sp.setXRot(Float.parseFloat(rest[2])); }
            case "tp" -> sp.setPos(Double.parseDouble(rest[1]), Double.parseDouble(rest[2]), Double.parseDouble(rest[3]));
            default -> {
                if (rest[0].startsWith("/")) command(sp, String.join(" ", rest));
                else throw new IllegalArgumentException("as: unknown action " + rest[0]);
            }
        }
        syncClient();
    }

    private void entities() {
        for (Entity e : server.overworld().getAllEntities()) {
            if (e instanceof Player || e.isRemoved()) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            tag.remove("UUID");
            print("[ENTITY] " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + e.position() + " " + tag
                    + " drawn by " + mc.getEntityRenderDispatcher().getRenderer(e).getClass().getSimpleName());
        }
    }

    /**
     * Saves every entity and block entity of the level and loads each back as a new object, as a world reload does;
     * KEY=VALUE edits (1.5f a float, true/false a boolean, else an int) change each saved entity's data first.
     */
    private void saveLoad(String[] edits) {
        Level level = server.overworld();
        int entities = 0, blockEntities = 0;
        for (Entity e : new ArrayList<>(level.getAllEntities())) {
            if (e instanceof Player || e.isRemoved()) continue;
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            Entity copy = e.getType().create(level);
            e.discard();
            for (String edit : edits) {
                String k = edit.substring(0, edit.indexOf('=')), v = edit.substring(k.length() + 1);
                if (v.endsWith("f")) tag.putFloat(k, Float.parseFloat(v));
                else if (v.equals("true") || v.equals("false")) tag.putBoolean(k, Boolean.parseBoolean(v));
                else tag.putInt(k, Integer.parseInt(v));
            }
            copy.load(tag);
            level.addFreshEntity(copy);
            entities++;
        }
        for (BlockEntity be : new ArrayList<>(level.getBlockEntities())) {
            CompoundTag tag = be.saveWithFullMetadata(RegistryAccess.EMPTY);
            BlockEntity copy = be.getType().create(be.getBlockPos(), be.getBlockState());
            copy.loadWithComponents(tag, RegistryAccess.EMPTY);
            level.setBlockEntity(copy);
            blockEntities++;
        }
        print("[SAVELOAD] " + entities + " entities, " + blockEntities + " block entities");
    }

    // ------------------------------------------------------------------ rendering

    /** One frame: the level into the main framebuffer, then the GUI (HUD and open screen) into an image. */
    private void frame() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        if (mc.player != null) mc.gameRenderer.render(mc.getTimer(), true);
        GuiGraphics g = new GuiGraphics(mc.guiScaledWidth(), mc.guiScaledHeight());
        mc.gui.render(g, mc.getTimer());
        if (mc.screen != null) mc.screen.render(g, mouseX, mouseY, 1f);
        lastGui = g;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        mc.countFrame();
        // The game presents the frame here; the host waits for its GL work, so results such as
        // occlusion queries are ready the next frame, as they would be after a buffer swap.
        GL11.glFinish();
        int err = GL11.glGetError();
        if (err != GL11.GL_NO_ERROR) print("[GL] error " + err);
    }

    /** screenshot gui FILE: the last frame's GUI image; screenshot world FILE: the main framebuffer. */
    private void screenshot(String what, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        if (what.equals("gui")) {
            if (lastGui == null) frame();
            lastGui.saveAsPng(file);
        } else {
            var target = mc.getMainRenderTarget();
            try (NativeImage img = new NativeImage(target.width, target.height, false)) {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, target.getColorTextureId());
                img.downloadTexture(0, true);
                img.flipY();
                img.writeToFile(file);
            }
        }
        print("[SCREENSHOT] " + what + " " + file);
    }

    /** The values the Verity* uniforms of each shader (or of the named one) last received; then those of Sodium's and Iris's programs. */
    private void uniforms(String shaderName) {
        for (ShaderInstance shader : ShaderInstance.loadedShaders()) {
            String name = shader.getName();
            if (shaderName != null && !name.equals(shaderName) && !name.endsWith(":" + shaderName)) continue;
            for (Map.Entry<String, Uniform> e : shader.getUniforms().entrySet()) {
                if (!e.getKey().startsWith("Verity")) continue;
                float[] v = e.getValue().getLastUploaded();
                print("[UNIFORM] " + shader.getName() + " " + e.getKey() + " = " + (v == null ? "never" : format(v, e.getValue().isIntType())));
            }
        }
        if (ModList.get().isLoaded("sodium")) sodiumUniforms(shaderName);
        if (!ModList.get().isLoaded("iris")) return;
        for (Program program : Program.linkedPrograms()) {
            if (shaderName == null || program.getName().equals(shaderName)) glUniforms(program.getName(), program.getProgramId());
        }
    }

    /** A GL program's Verity* uniforms as GL holds them (Iris sets them with glUniform*, through no Uniform object). */
    private static void glUniforms(String name, int program) {
        for (int i = 0, n = GL20.glGetProgrami(program, GL20.GL_ACTIVE_UNIFORMS); i < n; i++) {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer size = stack.mallocInt(1), type = stack.mallocInt(1);
                String uniform = GL20.glGetActiveUniform(program, i, size, type).replace("[0]", "");
                if (!uniform.startsWith("Verity")) continue;
                int components = type.get(0) == GL20.GL_FLOAT_VEC2 ? 2 : 1;
                float[] v = new float[size.get(0) * components];
                FloatBuffer element = stack.mallocFloat(components);
                for (int e = 0; e < size.get(0); e++) {
                    GL20.glGetUniformfv(program, GL20.glGetUniformLocation(program, size.get(0) > 1 ? uniform + "[" + e + "]" : uniform), element);
                    element.get(0, v, e * components, components);
                }
                print("[UNIFORM] " + name + " " + uniform + " = " + format(v, type.get(0) == GL11.GL_INT));
            }
        }
    }

    /** Sodium's chunk programs are no ShaderInstances: what their Verity* uniforms held at the end of each bind this frame. */
    private static void sodiumUniforms(String shaderName) {
        for (GlProgram<?> program : GlProgram.loadedPrograms()) {
            String name = program.getName();
            if (shaderName != null && !name.equals(shaderName) && !name.endsWith(":" + shaderName)) continue;
            for (int k = 0; k < program.binds().size(); k++) {
                for (Map.Entry<String, float[]> e : program.binds().get(k).entrySet()) {
                    print("[UNIFORM] " + name + " bind " + (k + 1) + " " + e.getKey() + " = " + format(e.getValue(), program.isIntUniform(e.getKey())));
                }
            }
        }
    }

    /** The values with trailing zeros folded, and at most the first 20 shown. */
    private static String format(float[] v, boolean ints) {
        return format(v, ints, 20);
    }

    private static String format(float[] v, boolean ints, int max) {
        int last = v.length;
        while (last > 1 && v[last - 1] == 0f) last--;
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < last; i++) {
            if (i == max) {
                b.append(", ... ").append(v.length - max).append(" more");
                return b.append(']').toString();
            }
            if (i > 0) b.append(", ");
            b.append(ints ? String.valueOf((int) v[i]) : String.format(Locale.ROOT, "%.4g", v[i]));
        }
        if (last < v.length) b.append(last > 0 ? ", " : "").append("0 x").append(v.length - last);
        return b.append(']').toString();
    }

    /** One uniform of the named shader: all the values it last received. */
    private void uniform(String shaderName, String uniformName) {
        for (ShaderInstance shader : ShaderInstance.loadedShaders()) {
            Uniform u = shader.getUniform(uniformName);
            if (u == null || !shader.getName().equals(shaderName) && !shader.getName().endsWith(":" + shaderName)) continue;
            float[] v = u.getLastUploaded();
            print("[UNIFORM] " + shader.getName() + " " + uniformName + " = " + (v == null ? "never" : format(v, u.isIntType(), v.length)));
        }
    }

    // ------------------------------------------------------------------ output

    private static void print(String line) {
        System.out.println(line);
    }

    @Override
    public void close() {
        if (player != null) logout();
    }
}
