/*
 * Draws a yellow debug line marking the test light, only during the after-particles stage and only
 * while FlashlightTestLight.active is set. It reads the light's static position px, py, pz and
 * direction dx, dy, dz, subtracts the camera position so the vertices are camera-relative like
 * level geometry, transforms them by the event's model-view matrix, and uploads the two vertices
 * with the position-colour shader.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Marks the debug test light in the world: a short line from its position along its direction.
 */
public final class FlashlightTestRenderer {
    /** Marker length in blocks. */
    private static final float LENGTH = 1.5f;

    private FlashlightTestRenderer() {}

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for many stages; returning on all but one keeps the line from being
        // drawn repeatedly within a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !FlashlightTestLight.active) return;
        // Camera-relative, like the rest of the level geometry.
        Vec3 cam = event.getCamera().getPosition();
        float x = (float) (FlashlightTestLight.px - cam.x);
        float y = (float) (FlashlightTestLight.py - cam.y);
        float z = (float) (FlashlightTestLight.pz - cam.z);
        Matrix4f view = event.getModelViewMatrix();
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
        // Colour 255, 220, 80 is 0xFFDC50, the value a screenshot of the marker reads back.
        bb.addVertex(view, x, y, z).setColor(255, 220, 80, 255);
        bb.addVertex(view, x + (float) FlashlightTestLight.dx * LENGTH, y + (float) FlashlightTestLight.dy * LENGTH,
                z + (float) FlashlightTestLight.dz * LENGTH).setColor(255, 220, 80, 255);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }
}
