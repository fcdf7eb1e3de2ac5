// Stand-in for Sodium's GlProgram (net.caffeinemc.mods.sodium.client.gl.shader): a linked program and its uniform
// interface. For the host it keeps what the program's Verity* uniforms held at the end of each bind this frame.
package net.caffeinemc.mods.sodium.client.gl.shader;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

public final class GlProgram<T> {
    private static final List<GlProgram<?>> LOADED = new ArrayList<>();

    private final String name;
    private final int handle;
    private final T shaderInterface;
    /** Active Verity* uniforms: name -> {GL type, array size}. */
    private final Map<String, int[]> verity = new LinkedHashMap<>();
    private final List<Map<String, float[]>> binds = new ArrayList<>();

    private GlProgram(String name, int handle, IntFunction<T> interfaceFactory) {
        this.name = name;
        this.handle = handle;
        this.shaderInterface = interfaceFactory.apply(handle);
        IntBuffer size = BufferUtils.createIntBuffer(1), type = BufferUtils.createIntBuffer(1);
        for (int i = 0, n = GL20.glGetProgrami(handle, GL20.GL_ACTIVE_UNIFORMS); i < n; i++) {
            String u = GL20.glGetActiveUniform(handle, i, size, type).replace("[0]", "");
            if (u.startsWith("Verity")) verity.put(u, new int[] {type.get(0), size.get(0)});
        }
        LOADED.add(this);
    }

    /** Links the shaders, binding the vertex attributes to locations 0, 1, ... in order; fails loudly. */
    public static <T> GlProgram<T> link(String name, int vertexShader, int fragmentShader,
                                        IntFunction<T> interfaceFactory, String... attributes) {
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertexShader);
        GL20.glAttachShader(program, fragmentShader);
        for (int i = 0; i < attributes.length; i++) GL20.glBindAttribLocation(program, i, attributes[i]);
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertexShader);
        GL20.glDeleteShader(fragmentShader);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException("Shader program " + name + " failed to link: " + GL20.glGetProgramInfoLog(program).trim());
        }
        return new GlProgram<>(name, program, interfaceFactory);
    }

    public int handle() {
        return handle;
    }

    public T getInterface() {
        return shaderInterface;
    }

    public void bind() {
        GL20.glUseProgram(handle);
    }

    public void unbind() {
        Map<String, float[]> values = new LinkedHashMap<>();
        for (Map.Entry<String, int[]> e : verity.entrySet()) {
            int width = e.getValue()[0] == GL20.GL_FLOAT_MAT4 ? 16 : 1, count = e.getValue()[1];
            float[] all = new float[width * count], one = new float[width];
            for (int i = 0; i < count; i++) {
                String element = count == 1 ? e.getKey() : e.getKey() + "[" + i + "]";
                GL20.glGetUniformfv(handle, GL20.glGetUniformLocation(handle, element), one);
                System.arraycopy(one, 0, all, i * width, width);
            }
            values.put(e.getKey(), all);
        }
        binds.add(values);
        GL20.glUseProgram(0);
    }

    public String getName() {
        return name;
    }

    public static List<GlProgram<?>> loadedPrograms() {
        return Collections.unmodifiableList(LOADED);
    }

    /** What the Verity* uniforms held at the end of each bind since the frame began. */
    public List<Map<String, float[]>> binds() {
        return binds;
    }

    public boolean isIntUniform(String uniform) {
        int type = verity.get(uniform)[0];
        return type == GL20.GL_INT || type == GL20.GL_SAMPLER_2D || type == GL20.GL_BOOL;
    }
}
