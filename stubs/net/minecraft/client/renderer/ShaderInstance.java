// Stand-in for Minecraft's ShaderInstance (net.minecraft.client.renderer): reads shaders/core/<name>.json and its
// GLSL through the ResourceProvider it is given (#moj_import from shaders/include/), binds the vertex format's
// attribute names, compiles and links for real, and keeps the JSON-declared uniforms and samplers.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * Loads a core shader from its JSON and GLSL, links it with attributes bound in the vertex
 * format's element order, and keeps the declared uniforms and samplers; callers set values through
 * setDefaultUniforms or getUniform, then apply before drawing and clear after.
 */
public class ShaderInstance implements AutoCloseable {
    private static final Pattern IMPORT = Pattern.compile("^\\s*#moj_import\\s+([<\"])(.+)[>\"]\\s*$");
    /** Every live shader in load order, so the host can print what their uniforms last received. */
    private static final List<ShaderInstance> LOADED = new ArrayList<>();

    private final String name;
    private int programId;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Integer> samplerLocations = new ArrayList<>();
    private final Map<String, Integer> samplerTextures = new HashMap<>();

    public final Uniform MODEL_VIEW_MATRIX;
    public final Uniform PROJECTION_MATRIX;
    public final Uniform COLOR_MODULATOR;
    public final Uniform FOG_START;
    public final Uniform FOG_END;
    public final Uniform LIGHT0_DIRECTION;
    public final Uniform LIGHT1_DIRECTION;

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        ResourceLocation jsonLoc = ResourceLocation.fromNamespaceAndPath(
                location.getNamespace(), "shaders/core/" + location.getPath() + ".json");
        JsonObject json;
        try (InputStream in = open(provider, jsonLoc)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Each instance compiles its own stages and deletes them once linked, while Minecraft's
        // ShaderInstance caches compiled stage programs by name and shares them between shaders.
        int vs = compile(provider, stage(location, json, "vertex", ".vsh"), GL20.GL_VERTEX_SHADER);
        int fs;
        try {
            fs = compile(provider, stage(location, json, "fragment", ".fsh"), GL20.GL_FRAGMENT_SHADER);
        } catch (IOException e) {
            GL20.glDeleteShader(vs);
            throw e;
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        List<VertexFormat.Element> elements = format.getElements();
        for (int i = 0; i < elements.size(); i++) {
            GL20.glBindAttribLocation(program, i, elements.get(i).name());
        }
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IOException("Couldn't link shader program " + name + ": " + log.trim());
        }
        this.programId = program;

        Map<String, int[]> active = activeUniforms(program);
        if (json.has("samplers")) {
            for (JsonElement e : json.getAsJsonArray("samplers")) {
                String s = e.getAsJsonObject().get("name").getAsString();
                samplerNames.add(s);
                samplerLocations.add(GL20.glGetUniformLocation(program, s));
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement e : json.getAsJsonArray("uniforms")) {
                JsonObject u = e.getAsJsonObject();
                String uName = u.get("name").getAsString();
                int count = u.has("count") ? u.get("count").getAsInt() : 1;
                Uniform uniform = new Uniform(count);
                if (u.has("values")) {
                    var values = u.getAsJsonArray("values");
                    float[] init = new float[values.size()];
                    for (int i = 0; i < init.length; i++) init[i] = values.get(i).getAsFloat();
                    uniform.set(init);
                }
                int[] typeSize = active.get(uName);
                uniform.setLocation(GL20.glGetUniformLocation(program, uName),
                        typeSize != null ? typeSize[0] : 0, typeSize != null ? typeSize[1] : 0);
                uniforms.put(uName, uniform);
            }
        }
        MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        PROJECTION_MATRIX = getUniform("ProjMat");
        COLOR_MODULATOR = getUniform("ColorModulator");
        FOG_START = getUniform("FogStart");
        FOG_END = getUniform("FogEnd");
        LIGHT0_DIRECTION = getUniform("Light0_Direction");
        LIGHT1_DIRECTION = getUniform("Light1_Direction");
        LOADED.add(this);
    }

    private static InputStream open(ResourceProvider provider, ResourceLocation loc) throws IOException {
        Resource r = provider.getResource(loc).orElseThrow(() -> new FileNotFoundException(loc.toString()));
        return r.open();
    }

    /** The stage source named by the JSON ("name" or "namespace:name") under shaders/core/. */
    private static ResourceLocation stage(ResourceLocation shader, JsonObject json, String key, String ext) {
        String n = json.get(key).getAsString();
        int colon = n.indexOf(':');
        String ns = colon >= 0 ? n.substring(0, colon) : shader.getNamespace();
        return ResourceLocation.fromNamespaceAndPath(ns, "shaders/core/" + n.substring(colon + 1) + ext);
    }

    private int compile(ResourceProvider provider, ResourceLocation loc, int type) throws IOException {
        String source = readSource(provider, loc, new HashSet<>());
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IOException("Couldn't compile " + loc + " for shader " + name + ": " + log.trim());
        }
        return id;
    }

    /** Reads a GLSL file, replacing each #moj_import with the imported file (each file once). */
    private static String readSource(ResourceProvider provider, ResourceLocation loc, Set<ResourceLocation> seen)
            throws IOException {
        String text;
        try (InputStream in = open(provider, loc)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder out = new StringBuilder(text.length() + 256);
        for (String line : text.split("\n", -1)) {
            Matcher m = IMPORT.matcher(line);
            if (!m.matches()) {
                out.append(line).append('\n');
                continue;
            }
            String target = m.group(2);
            ResourceLocation imported;
            if (m.group(1).equals("<")) {
                int colon = target.indexOf(':');
                String ns = colon >= 0 ? target.substring(0, colon) : loc.getNamespace();
                imported = ResourceLocation.fromNamespaceAndPath(ns, "shaders/include/" + target.substring(colon + 1));
            } else {
                String dir = loc.getPath().substring(0, loc.getPath().lastIndexOf('/') + 1);
                imported = ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), dir + target);
            }
            if (seen.add(imported)) out.append(readSource(provider, imported, seen));
        }
        return out.toString();
    }

    /** name -> {GL type, array size} of every active uniform ("X[0]" reported as "X"). */
    private static Map<String, int[]> activeUniforms(int program) {
        Map<String, int[]> map = new HashMap<>();
        int n = GL20.glGetProgrami(program, GL20.GL_ACTIVE_UNIFORMS);
        IntBuffer size = BufferUtils.createIntBuffer(1);
        IntBuffer type = BufferUtils.createIntBuffer(1);
        for (int i = 0; i < n; i++) {
            String u = GL20.glGetActiveUniform(program, i, size, type);
            if (u.endsWith("[0]")) u = u.substring(0, u.length() - 3);
            map.put(u, new int[] {type.get(0), size.get(0)});
        }
        return map;
    }

    public static List<ShaderInstance> loadedShaders() {
        return Collections.unmodifiableList(LOADED);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return programId;
    }

    /** The uniform the JSON declares under that name, or null. */
    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    public Map<String, Uniform> getUniforms() {
        return Collections.unmodifiableMap(uniforms);
    }

    /** Sets the texture id a sampler is bound to on {@link #apply()}. */
    public void setSampler(String name, Object texture) {
        // Only an Integer id is kept and anything else binds texture 0, while Minecraft's also
        // accepts a texture object or render target and takes its id.
        samplerTextures.put(name, texture instanceof Integer id ? id : 0);
    }

    /**
     * What the renderer sets before every draw: Sampler0..11 from RenderSystem's shader textures, the
     * matrices, the shader colour, no fog within the scene, and two fixed lights from above.
     */
    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection) {
        // Sets neither screen size, game time, texture matrix, line width nor fog colour and
        // shape, which Minecraft's version also sets here.
        for (int i = 0; i < 12; i++) {
            setSampler("Sampler" + i, RenderSystem.getShaderTexture(i));
        }
        if (MODEL_VIEW_MATRIX != null) MODEL_VIEW_MATRIX.set(modelView);
        if (PROJECTION_MATRIX != null) PROJECTION_MATRIX.set(projection);
        if (COLOR_MODULATOR != null) COLOR_MODULATOR.set(RenderSystem.getShaderColor());
        // Fixed fog far beyond the scene, while Minecraft's takes fog start and end from
        // RenderSystem.
        if (FOG_START != null) FOG_START.set(1024F);
        if (FOG_END != null) FOG_END.set(2048F);
        // Fixed light directions, while Minecraft's uses the directions RenderSystem was last
        // given.
        if (LIGHT0_DIRECTION != null) LIGHT0_DIRECTION.set(0.2F, 1F, -0.7F);
        if (LIGHT1_DIRECTION != null) LIGHT1_DIRECTION.set(-0.2F, 1F, 0.7F);
    }

    /** Uses the program, binds each declared sampler's texture to its unit and uploads changed uniforms. */
    public void apply() {
        GL20.glUseProgram(programId);
        for (int j = 0; j < samplerNames.size(); j++) {
            int loc = samplerLocations.get(j);
            if (loc < 0) continue;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + j);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, samplerTextures.getOrDefault(samplerNames.get(j), 0));
            GL20.glUniform1i(loc, j);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform u : uniforms.values()) {
            if (u.isDirty()) u.upload();
        }
    }

    /** Unbinds the sampler textures and the program. */
    public void clear() {
        for (int j = 0; j < samplerNames.size(); j++) {
            if (samplerLocations.get(j) < 0) continue;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + j);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL20.glUseProgram(0);
    }

    @Override
    public void close() {
        LOADED.remove(this);
        if (programId > 0) GL20.glDeleteProgram(programId);
        programId = 0;
    }
}
