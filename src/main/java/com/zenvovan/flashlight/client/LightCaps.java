/*
 * Works out how many light sources the shader arrays and buffers are sized for. A hardware ceiling
 * is computed once from the GL limits on fragment uniform vectors and texture size, plus a fixed
 * memory budget. The configured count is clamped to that ceiling and then checked by compiling and
 * linking a probe shader, halving the count until the probe links. The result is cached in
 * effectiveMaxLights, which every accessor reads. resolveForShaderLoad must run with a current GL
 * context before the accessors return anything other than the default of 8.
 */
package com.zenvovan.flashlight.client;

import com.zenvovan.flashlight.Config;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LightCaps {
   private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");
   /**
    * Upper bound on hardwareCap, however large the three hardware limits come out.
    */
   public static final int HARD_MAX = 1024;
   public static final int DEFAULT = 8;
   /**
    * Uniform vectors counted per light, plus the fixed and spare vectors subtracted before
    * dividing; these feed the register limit in computeHardwareCap.
    */
   private static final int PER_SOURCE_REGISTERS = 24;
   private static final int FIXED_OVERHEAD_REGISTERS = 320;
   private static final int SAFETY_HEADROOM_REGISTERS = 64;
   private static final int MIN_TILE = 256;
   private static final int ATLAS_DIM_CEIL = 8192;
   /**
    * Byte budget for shadow tiles: a 256x256 tile at 32 bytes per texel takes 2,097,152 bytes, so
    * this allows 384 tiles.
    */
   private static final long VRAM_BUDGET_BYTES = 805306368L;
   private static final int ATLAS_BYTES_PER_TEXEL = 32;
   private static final int GL_MAX_FRAGMENT_UNIFORM_VECTORS = 36349;
   /**
    * Volatile, so a value written by resolveForShaderLoad is visible to readers on other threads.
    */
   private static volatile int effectiveMaxLights = DEFAULT;
   /**
    * -1 means not yet computed; hardwareCap() fills this field and the three hw* limits lazily on
    * first use.
    */
   private static int hardwareCap = -1;
   private static int hwRegisters = -1;
   private static int hwTexture = -1;
   private static int hwVram = -1;
   private static int rawMaxTexture = -1;
   /**
    * Last cap a probe confirmed; it becomes an upper bound when a later probe cannot run.
    */
   private static int lastValidated = -1;
   /**
    * Starts true, so the first resolveForShaderLoad always probes.
    */
   private static boolean dirty = true;
   // The request the cached cap was resolved for; a changed setting resolves again.
   private static int resolvedRequest = -1;
   private static final String PROBE_VS = "#version 150\nvoid main() { gl_Position = vec4(0.0); }\n";

   private LightCaps() {
   }

   public static int effective() {
      return effectiveMaxLights;
   }

   public static int compiledCap() {
      return effectiveMaxLights;
   }

   public static int softCap() {
      // Twice the cap, kept within 32..2048: a cap of 8 gives 32, and a cap of 1024 gives 2048.
      int e = effectiveMaxLights;
      return Math.min(2048, Math.max(32, e * 2));
   }

   public static int queryBudget() {
      // Three per light, kept within 24..256: a cap of 8 gives 24, a cap of 50 gives 150, and a
      // cap of 100 gives 256.
      int e = effectiveMaxLights;
      return Math.min(256, Math.max(24, e * 3));
   }

   public static int hardwareCap() {
      if (hardwareCap < 0) {
         computeHardwareCap();
      }

      return hardwareCap;
   }

   public static int maxTextureSize() {
      // Called only so that rawMaxTexture is filled; the result is then limited to 8192, and 8192
      // is also used when no size was recorded.
      hardwareCap();
      return rawMaxTexture > 0 ? Math.min(rawMaxTexture, ATLAS_DIM_CEIL) : ATLAS_DIM_CEIL;
   }

   public static long vramBudgetBytes() {
      return VRAM_BUDGET_BYTES;
   }

   private static int clampedRequested() {
      // Clamps the configured count to 1..hardwareCap; hardwareCap is at least 8, so a configured
      // 0 becomes 1 and 5000 becomes the hardware cap.
      return Math.max(1, Math.min(hardwareCap(), Config.maxLightSources));
   }

   public static int resolveForShaderLoad() {
      // Once resolved, the cached cap is returned without probing again until dirty is set or
      // the requested count changes.
      if (!dirty && clampedRequested() == resolvedRequest) {
         return effectiveMaxLights;
      } else {
         int candidate = clampedRequested();
         int prev = effectiveMaxLights;
         // probeDownFrom gives -1 when GL objects could not be made, otherwise the first halved
         // value that linked, or 8.
         int validated = probeDownFrom(candidate);
         boolean probed = validated >= 0;
         if (!probed) {
            // Probing unavailable: fall back to the last value a probe confirmed, if any.
            validated = lastValidated > 0 ? Math.min(candidate, lastValidated) : candidate;
         } else {
            lastValidated = validated;
         }

         effectiveMaxLights = validated;
         // The request is stored rather than the validated value, so a probe that settled lower is
         // not repeated on each load while the setting stays the same.
         resolvedRequest = candidate;
         dirty = false;
         LOGGER.info(
            "[OmegaFlashlight] Light source cap: requested={} candidate={} effective={} ({}, was {}); hardwareCap={} [uniformRegisters={}, textureGrid={}, vram={}], limitedBy={}. Verity shader arrays and Java buffers sized to {}.",
            new Object[]{
               Config.maxLightSources,
               candidate,
               effectiveMaxLights,
               probed ? "probe-validated" : "formula-clamped",
               prev,
               hardwareCap,
               hwRegisters,
               hwTexture,
               hwVram,
               limitReason(candidate),
               effectiveMaxLights
            }
         );
         return effectiveMaxLights;
      }
   }

   private static String limitReason(int candidate) {
      // Reasons are checked in order: a probe lowering the cap wins, then a request within the
      // hardware cap, else the smallest hardware limit, with ties going to registers and then
      // texture.
      if (effectiveMaxLights < candidate) {
         return "gpuLinkProbe";
      } else if (Config.maxLightSources <= hardwareCap) {
         return "config";
      } else if (hwRegisters <= hwTexture && hwRegisters <= hwVram) {
         return "uniformRegisters";
      } else {
         return hwTexture <= hwVram ? "textureSize" : "vram";
      }
   }

   private static void computeHardwareCap() {
      int maxVectors;
      int maxTexture;
      try {
         // Queried by numeric enum value; a zero or negative answer falls back to the component
         // count divided by four.
         maxVectors = GL11.glGetInteger(GL_MAX_FRAGMENT_UNIFORM_VECTORS);
         if (maxVectors <= 0) {
            maxVectors = GL11.glGetInteger(GL20.GL_MAX_FRAGMENT_UNIFORM_COMPONENTS) / 4;
         }

         maxTexture = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
      } catch (Throwable t) {
         maxVectors = 256;
         maxTexture = 1024;
      }

      if (maxVectors <= 0) {
         maxVectors = 256;
      }

      if (maxTexture <= 0) {
         maxTexture = 1024;
      }

      rawMaxTexture = maxTexture;
      // Example: 1024 vectors give (1024 - 320 - 64) / 24 = 26 lights; 576 vectors or fewer give 8
      // or less, which the next line lifts to 8.
      int reg = (maxVectors - FIXED_OVERHEAD_REGISTERS - SAFETY_HEADROOM_REGISTERS) / PER_SOURCE_REGISTERS;
      reg = Math.max(8, reg);
      int usableDim = Math.min(maxTexture, ATLAS_DIM_CEIL);
      // Counts 256-texel tiles per atlas row: a 16384 limit is capped at 8192, giving 32 columns
      // and 1024 tiles, while a 1024 limit gives 4 columns and 16 tiles.
      int maxCols = Math.max(1, usableDim / MIN_TILE);
      int tex = Math.max(8, maxCols * maxCols);
      long perTile = MIN_TILE * MIN_TILE * ATLAS_BYTES_PER_TEXEL;
      // Always 384 with these constants, since neither term depends on the GPU.
      int vram = (int)Math.max(8L, VRAM_BUDGET_BYTES / perTile);
      hwRegisters = reg;
      hwTexture = tex;
      hwVram = vram;
      // Takes the smallest limit and keeps it within 8..HARD_MAX; with the examples above, min(26,
      // 1024, 384) gives 26.
      hardwareCap = Math.max(8, Math.min(HARD_MAX, Math.min(reg, Math.min(tex, vram))));
   }

   // Halves the cap until a probe program links; -1 when probing is not possible.
   private static int probeDownFrom(int candidate) {
      int v = candidate;

      while (true) {
         Boolean ok = probeLinks(v);
         if (ok == null) {
            return -1;
         }

         if (ok) {
            return v;
         }

         // When a value of 8 or less fails, 8 is returned unconfirmed; for example, a candidate of
         // 100 tries 100, 50, 25, 12 and then 8.
         if (v <= 8) {
            return 8;
         }

         v = Math.max(8, v / 2);
      }
   }

   private static String probeFs(int cap) {
      StringBuilder b = new StringBuilder(768);
      b.append("#version 150\n");
      // Array lengths scale with cap, and each mat4 entry takes four vectors, so larger caps need
      // more uniform storage; only VerityLightPos keeps a fixed length of 256.
      b.append("uniform float VeritySpotData[").append(cap * 10).append("];\n");
      b.append("uniform float VerityFlashColor[").append(cap * 3).append("];\n");
      b.append("uniform mat4 VerityLightVP[").append(cap).append("];\n");
      b.append("uniform float VerityLightNear[").append(cap).append("];\n");
      b.append("uniform float VerityLightFar[").append(cap).append("];\n");
      b.append("uniform float VerityLightDir[").append(cap * 3).append("];\n");
      b.append("uniform float VerityShadowTexelWorldArr[").append(cap).append("];\n");
      b.append("uniform float VerityLightInWater[").append(cap).append("];\n");
      b.append("uniform float VerityLightPos[256];\n");
      b.append("uniform int VerityProbeIndex;\n");
      b.append("out vec4 fragColor;\n");
      b.append("void main() {\n");
      // Every array is indexed by a runtime uniform, so all of them stay referenced by main.
      b.append("    int k = VerityProbeIndex;\n");
      b.append("    float s = VeritySpotData[k] + VerityFlashColor[k] + VerityLightNear[k] + VerityLightFar[k]\n");
      b.append("            + VerityLightDir[k] + VerityShadowTexelWorldArr[k] + VerityLightInWater[k] + VerityLightPos[k];\n");
      b.append("    fragColor = VerityLightVP[k] * vec4(s);\n");
      b.append("}\n");
      return b.toString();
   }

   // true/false: whether the probe program linked; null: the GL objects could not be created.
   private static Boolean probeLinks(int cap) {
      int vs = 0;
      int fs = 0;
      int prog = 0;

      Boolean linked;
      try {
         // Returning null, here or from the catch, makes probeDownFrom give up, while false only
         // fails this size; the finally block deletes whatever was created on every path, early
         // returns included.
         vs = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
         if (vs == 0) {
            return null;
         }

         GL20.glShaderSource(vs, PROBE_VS);
         GL20.glCompileShader(vs);
         if (GL20.glGetShaderi(vs, GL20.GL_COMPILE_STATUS) == 0) {
            return false;
         }

         fs = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER);
         if (fs == 0) {
            return null;
         }

         GL20.glShaderSource(fs, probeFs(cap));
         GL20.glCompileShader(fs);
         if (GL20.glGetShaderi(fs, GL20.GL_COMPILE_STATUS) == 0) {
            return false;
         }

         prog = GL20.glCreateProgram();
         if (prog == 0) {
            return null;
         }

         GL20.glAttachShader(prog, vs);
         GL20.glAttachShader(prog, fs);
         GL20.glLinkProgram(prog);
         linked = GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) != 0;
      } catch (Throwable t) {
         return null;
      } finally {
         try {
            if (prog != 0) {
               GL20.glDeleteProgram(prog);
            }
         } catch (Throwable e) {
         }

         try {
            if (vs != 0) {
               GL20.glDeleteShader(vs);
            }
         } catch (Throwable e) {
         }

         try {
            if (fs != 0) {
               GL20.glDeleteShader(fs);
            }
         } catch (Throwable e) {
         }
      }

      return linked;
   }
}
