// Stand-in for Iris's TransformPatcher (net.irisshaders.iris.pipeline.transform): turns a pack program's matrices
// into the uniforms Iris sets, named as on the vanilla path or as on the Sodium path.
package net.irisshaders.iris.pipeline.transform;

import java.util.Map;

public final class TransformPatcher {
    private TransformPatcher() {
    }

    public static Map<PatchShaderType, String> patchVanilla(String vertex, String fragment) {
        return patch(vertex, fragment, "iris_ModelViewMat", "iris_ProjMat");
    }

    public static Map<PatchShaderType, String> patchSodium(String vertex, String fragment) {
        return patch(vertex, fragment, "iris_ModelViewMatrix", "iris_ProjectionMatrix");
    }

    private static Map<PatchShaderType, String> patch(String vertex, String fragment, String modelView, String projection) {
        return Map.of(PatchShaderType.VERTEX, patch(vertex, modelView, projection),
                PatchShaderType.FRAGMENT, patch(fragment, modelView, projection));
    }

    /** Declares the two matrices after the #version line and uses them for gl_ModelViewMatrix and gl_ProjectionMatrix. */
    private static String patch(String source, String modelView, String projection) {
        int body = source.indexOf('\n', source.indexOf("#version")) + 1;
        return source.substring(0, body) + "uniform mat4 " + modelView + ";\nuniform mat4 " + projection + ";\n"
                + source.substring(body).replace("gl_ModelViewMatrix", modelView).replace("gl_ProjectionMatrix", projection);
    }
}
