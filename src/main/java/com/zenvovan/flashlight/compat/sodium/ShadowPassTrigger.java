package com.zenvovan.flashlight.compat.sodium;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zenvovan.flashlight.client.FlashlightVisibility;
import com.zenvovan.flashlight.client.ShadowMapRenderer;
import com.zenvovan.flashlight.client.WorldRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * World-render-stage trigger for the Sodium shadow pass: when Sodium is present, it updates
 * flashlight visibility and runs the shadow pass from the {@code AFTER_SKY} level-render stage.
 */
public final class ShadowPassTrigger {

    private ShadowPassTrigger() {
    }

    /**
     * Runs {@link com.zenvovan.flashlight.client.ShadowMapRenderer#renderShadowPassSodium} at
     * {@code AFTER_SKY}, on the render thread, while in a world.
     */
    public static void onRenderLevel(final RenderLevelStageEvent e) {
        // Each gate returns silently. The mod check comes first, so nothing else runs when Sodium
        // is absent.
        if (!SodiumCompat.isPresent()) return;
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        if (!WorldRenderState.inWorld) return;
        if (!RenderSystem.isOnRenderThread()) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.levelRenderer == null) return;
        // The projection is copied before mul, because JOML's mul overwrites its receiver and
        // would otherwise change the event's own matrix.
        final Vec3 cam = e.getCamera().getPosition();
        // Visibility is tested against projection * modelView of this stage.
        FlashlightVisibility.update(
                new Matrix4f(e.getProjectionMatrix()).mul(e.getModelViewMatrix()),
                cam.x, cam.y, cam.z);
        // Runs after FlashlightVisibility.update with the same camera coordinates; keep these two
        // calls in this order.
        ShadowMapRenderer.renderShadowPassSodium(mc.levelRenderer, cam.x, cam.y, cam.z);
    }
}
