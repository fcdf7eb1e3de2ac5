// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d.systems): GL state calls map to the GL call they
// name; shader textures, shader colour and the model-view/projection matrices are kept for ShaderInstance.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * Calls go straight to GL from whichever thread makes them, unlike Minecraft's RenderSystem, which
 * asserts the render thread first and whose GlStateManager skips GL calls that would not change
 * its cached state.
 */
public final class RenderSystem {
    private static Thread renderThread = Thread.currentThread();
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static ShaderInstance shader;

    private RenderSystem() {}

    /** Makes the calling thread the render thread (the host calls it on the thread that owns the GL context). */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        GL11.glBlendFunc(src.value, dst.value);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GL14.glBlendFuncSeparate(src.value, dst.value, srcAlpha.value, dstAlpha.value);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthFunc(int func) {
        GL11.glDepthFunc(func);
    }

    public static void depthMask(boolean mask) {
        GL11.glDepthMask(mask);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {
        GL11.glColorMask(r, g, b, a);
    }

    public static void enableScissor(int x, int y, int width, int height) {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x, y, width, height);
    }

    public static void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public static void clearColor(float r, float g, float b, float a) {
        GL11.glClearColor(r, g, b, a);
    }

    public static void clearDepth(double depth) {
        GL11.glClearDepth(depth);
    }

    public static void clear(int mask, boolean onOsx) {
        GL11.glClear(mask);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = textureId;
    }

    /** Binds a texture by location: the texture manager loads it (a blank placeholder when the file is missing). */
    public static void setShaderTexture(int unit, ResourceLocation location) {
        setShaderTexture(unit, Minecraft.getInstance().getTextureManager().getTexture(location).getId());
    }

    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** Copies the model-view stack's top into the matrix shaders receive as ModelViewMat. */
    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /** The stand-in never sorts vertices, so the sorting is not kept. */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }
}
