// Stand-in for Minecraft's Uniform (com.mojang.blaze3d.shaders): a shader uniform that keeps its values, uploads
// them with the glUniform* call matching the GLSL type, and remembers what it last uploaded.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class Uniform {
    private final float[] floats;
    private final int[] ints;
    private int location = -1;
    private int glType;
    private int glSize;
    private boolean dirty = true;
    private float[] lastUploaded;

    /** A uniform of {@code count} components (the shader JSON's declaration). */
    public Uniform(int count) {
        this.floats = new float[Math.max(1, count)];
        this.ints = new int[Math.max(1, count)];
    }

    /** Where the linked program keeps it, with the GLSL type and array size GL reports (type 0: not active). */
    public void setLocation(int location, int glType, int glSize) {
        this.location = location;
        this.glType = glType;
        this.glSize = glSize;
    }

    public void set(int v) {
        ints[0] = v;
        floats[0] = v;
        dirty = true;
    }

    public void set(int a, int b) {
        set(a);
        if (ints.length > 1) {
            ints[1] = b;
            floats[1] = b;
        }
    }

    public void set(float v) {
        floats[0] = v;
        ints[0] = (int) v;
        dirty = true;
    }

    public void set(float a, float b, float c) {
        set(new float[] {a, b, c});
    }

    public void set(float[] values) {
        int n = Math.min(values.length, floats.length);
        for (int i = 0; i < n; i++) {
            floats[i] = values[i];
            ints[i] = (int) values[i];
        }
        dirty = true;
    }

    public void set(Matrix4f m) {
        set(m.get(new float[16]));
    }

    public void set(Matrix3f m) {
        set(m.get(new float[9]));
    }

    public boolean isDirty() {
        return dirty;
    }

    /** True when the GLSL type is an int, bool or sampler (values go up as ints). */
    public boolean isIntType() {
        return switch (glType) {
            case GL11.GL_INT, GL20.GL_INT_VEC2, GL20.GL_INT_VEC3, GL20.GL_INT_VEC4, GL20.GL_BOOL -> true;
            case 0, GL11.GL_FLOAT, GL20.GL_FLOAT_VEC2, GL20.GL_FLOAT_VEC3, GL20.GL_FLOAT_VEC4,
                 GL20.GL_FLOAT_MAT2, GL20.GL_FLOAT_MAT3, GL20.GL_FLOAT_MAT4 -> false;
            default -> true; // samplers
        };
    }

    /** The values the program last received through {@link #upload()}, or null if never. */
    public float[] getLastUploaded() {
        return lastUploaded;
    }

    /** Sends the values to the program in use; a uniform the program does not use is skipped. */
    public void upload() {
        dirty = false;
        if (location < 0 || glType == 0) return;
        int comps = switch (glType) {
            case GL20.GL_FLOAT_VEC2, GL20.GL_INT_VEC2 -> 2;
            case GL20.GL_FLOAT_VEC3, GL20.GL_INT_VEC3 -> 3;
            case GL20.GL_FLOAT_VEC4, GL20.GL_INT_VEC4, GL20.GL_FLOAT_MAT2 -> 4;
            case GL20.GL_FLOAT_MAT3 -> 9;
            case GL20.GL_FLOAT_MAT4 -> 16;
            default -> 1;
        };
        int n = Math.min(glSize, floats.length / comps) * comps;
        if (n == 0) return;
        if (isIntType()) {
            int[] v = Arrays.copyOf(ints, n);
            switch (comps) {
                case 2 -> GL20.glUniform2iv(location, v);
                case 3 -> GL20.glUniform3iv(location, v);
                case 4 -> GL20.glUniform4iv(location, v);
                default -> GL20.glUniform1iv(location, v);
            }
        } else {
            float[] v = Arrays.copyOf(floats, n);
            switch (glType) {
                case GL20.GL_FLOAT_VEC2 -> GL20.glUniform2fv(location, v);
                case GL20.GL_FLOAT_VEC3 -> GL20.glUniform3fv(location, v);
                case GL20.GL_FLOAT_VEC4 -> GL20.glUniform4fv(location, v);
                case GL20.GL_FLOAT_MAT2 -> GL20.glUniformMatrix2fv(location, false, v);
                case GL20.GL_FLOAT_MAT3 -> GL20.glUniformMatrix3fv(location, false, v);
                case GL20.GL_FLOAT_MAT4 -> GL20.glUniformMatrix4fv(location, false, v);
                default -> GL20.glUniform1fv(location, v);
            }
        }
        lastUploaded = Arrays.copyOf(floats, n);
    }
}
