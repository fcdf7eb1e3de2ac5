// Stand-in for Iris's IrisRenderingPipeline (net.irisshaders.iris.pipeline): the shader pack's programs, patched
// and linked, and its render targets. At the end of each level render it takes the frame the game drew into its
// targets, binds its gbuffer programs (the stand-in draws nothing with them: the frame already holds the level the
// game drew), then finalizes: its colour target goes back to the main framebuffer.
package net.irisshaders.iris.pipeline;

import com.google.common.collect.ImmutableSet;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.gl.program.Program;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.TransformPatcher;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;

public class IrisRenderingPipeline {
    /** The pack's gbuffer programs; terrain goes through Sodium's patch when Sodium draws the terrain. */
    private static final String[] PROGRAMS = {"gbuffers_terrain", "gbuffers_entities"};

    private final RenderTargets renderTargets = new RenderTargets();
    private final List<Program> programs = new ArrayList<>();

    public IrisRenderingPipeline() {
        boolean sodium = ModList.get().isLoaded("sodium");
        for (String name : PROGRAMS) {
            String vertex = source(name + ".vsh");
            String fragment = source(name + ".fsh");
            Map<PatchShaderType, String> patched = sodium && name.equals("gbuffers_terrain")
                    ? TransformPatcher.patchSodium(vertex, fragment)
                    : TransformPatcher.patchVanilla(vertex, fragment);
            programs.add(new Program(name, patched.get(PatchShaderType.VERTEX), patched.get(PatchShaderType.FRAGMENT)));
        }
    }

    private static String source(String file) {
        try (InputStream in = IrisRenderingPipeline.class.getClassLoader().getResourceAsStream("assets/iris/shaderpack/" + file)) {
            if (in == null) throw new IllegalStateException("shader pack has no " + file);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The end of a level render, with its model-view and projection. */
    public void renderLevelEnd(Matrix4f modelView, Matrix4f projection) {
        CapturedRenderingState.INSTANCE.setGbufferModelView(modelView);
        CapturedRenderingState.INSTANCE.setGbufferProjection(projection);
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        renderTargets.copyFrom(main);
        for (Program program : programs) program.use();
        Program.unbind();
        main.bindWrite(true);
        finalizeLevelRendering();
    }

    /** The stand-in pack has no composite passes, so no buffer is flipped. */
    public ImmutableSet<Integer> getFlippedAfterTranslucent() {
        return ImmutableSet.of();
    }

    /** The final pass: the pack's colour target onto the main framebuffer. */
    public void finalizeLevelRendering() {
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        renderTargets.copyTo(main);
        main.bindWrite(true);
    }
}
