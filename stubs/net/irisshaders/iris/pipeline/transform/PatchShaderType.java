// Stand-in for Iris's PatchShaderType (net.irisshaders.iris.pipeline.transform): the stages TransformPatcher patches.
package net.irisshaders.iris.pipeline.transform;

public enum PatchShaderType {
    VERTEX, FRAGMENT
}
