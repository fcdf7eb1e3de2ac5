// Stand-in for Iris's Program (net.irisshaders.iris.gl.program): a shader pack program, compiled and linked from
// its patched sources (failing loudly); the host reads its uniforms back from GL.
package net.irisshaders.iris.gl.program;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL20;

public final class Program {
    private static final List<Program> LINKED = new ArrayList<>();

    private final String name;
    private final int programId = GL20.glCreateProgram();

    public Program(String name, String vertex, String fragment) {
        this.name = name;
        attach(GL20.GL_VERTEX_SHADER, vertex);
        attach(GL20.GL_FRAGMENT_SHADER, fragment);
        GL20.glLinkProgram(programId);
        if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException(name + " does not link: " + GL20.glGetProgramInfoLog(programId));
        }
        LINKED.add(this);
    }

    private void attach(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException(name + " does not compile: " + GL20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        GL20.glAttachShader(programId, shader);
        GL20.glDeleteShader(shader);
    }

    public static List<Program> linkedPrograms() {
        return LINKED;
    }

    public String getName() {
        return name;
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * Iris's use also pushes the program's uniforms, samplers and images; this stub only makes the
     * program current.
     */
    public void use() {
        GL20.glUseProgram(programId);
    }

    public static void unbind() {
        GL20.glUseProgram(0);
    }
}
