// Stand-in for Iris's CapturedRenderingState (net.irisshaders.iris.uniforms): the gbuffer matrices of the level
// render in progress, captured by the pipeline.
package net.irisshaders.iris.uniforms;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

    private final Matrix4f gbufferModelView = new Matrix4f();
    private final Matrix4f gbufferProjection = new Matrix4f();

    public Matrix4fc getGbufferModelView() {
        return gbufferModelView;
    }

    public void setGbufferModelView(Matrix4fc modelView) {
        gbufferModelView.set(modelView);
    }

    public Matrix4fc getGbufferProjection() {
        return gbufferProjection;
    }

    public void setGbufferProjection(Matrix4fc projection) {
        gbufferProjection.set(projection);
    }
}
