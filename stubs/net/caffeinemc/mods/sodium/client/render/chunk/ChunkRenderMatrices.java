// Stand-in for Sodium's ChunkRenderMatrices (net.caffeinemc.mods.sodium.client.render.chunk): projection and model-view.
package net.caffeinemc.mods.sodium.client.render.chunk;

import org.joml.Matrix4fc;

public record ChunkRenderMatrices(Matrix4fc projection, Matrix4fc modelView) {
}
