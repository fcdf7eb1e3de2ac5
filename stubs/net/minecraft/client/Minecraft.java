// Stand-in for Minecraft's client singleton (net.minecraft.client): only the members the mod and the host use.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;

/**
 * The client: one instance, created by the host ({@code new Minecraft()}), returned by {@link #getInstance()}.
 * The host sets {@link #player}, {@link #level} and {@link #gameMode} when the player logs in.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Gui gui;
    public final Font font;
    public final Options options;
    private final SoundManager soundManager;
    private final ItemColors itemColors;
    // Render side: GL objects are made on first use, after the host has created the GL context.
    public static final boolean ON_OSX = false;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    private final Window window = new Window(854, 480);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private RenderTarget mainRenderTarget;
    /** Host-facing: the GUI scale; screens and the HUD are laid out at the window size divided by it. */
    public int guiScale = 2;
    /** Host-facing: the partial tick the current frame is drawn at. */
    public DeltaTracker timer = DeltaTracker.ONE;
    private int fps;
    private int framesThisSecond;
    private long fpsWindowStart = System.nanoTime();

    public Minecraft() {
        instance = this;
        this.font = new Font();
        this.gui = new Gui(this);
        this.options = new Options();
        this.soundManager = new SoundManager();
        this.itemColors = new ItemColors();
        // Members of the render side (levelRenderer, gameRenderer, ...) are created below.
        this.itemRenderer = new ItemRenderer(modelManager);
        this.entityRenderDispatcher = new EntityRenderDispatcher();
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        this.particleEngine = new ParticleEngine();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens a screen (null closes): the old one is removed, the new one laid out at the GUI-scaled size. */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) {
            old.removed();
        }
        this.screen = next;
        if (next != null) {
            next.init(this, guiScaledWidth(), guiScaledHeight());
        }
    }

    /** Host-facing: the GUI-scaled size (a GuiGraphics for the HUD and screens has this size). */
    public int guiScaledWidth() {
        return (window.getWidth() + guiScale - 1) / guiScale;
    }

    public int guiScaledHeight() {
        return (window.getHeight() + guiScale - 1) / guiScale;
    }

    public Window getWindow() {
        return window;
    }

    /** The framebuffer the world is drawn into, (re)made at the window's size. */
    public RenderTarget getMainRenderTarget() {
        if (mainRenderTarget == null) {
            mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
        } else if (mainRenderTarget.width != window.getWidth() || mainRenderTarget.height != window.getHeight()) {
            mainRenderTarget.resize(window.getWidth(), window.getHeight(), ON_OSX);
        }
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public int getFps() {
        return fps;
    }

    /** Host-facing: count one rendered frame; the frame rate is the count of the last whole second. */
    public void countFrame() {
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - fpsWindowStart >= 1_000_000_000L) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            fpsWindowStart = now;
        }
    }
}
