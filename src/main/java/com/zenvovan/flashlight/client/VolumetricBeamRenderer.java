package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.compat.FlashlightCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VolumetricBeamRenderer {
	private static final Logger LOGGER = LoggerFactory.getLogger("OmegaFlashlight");

	public static volatile boolean enabled = true;
	public static volatile boolean forceEnableUnderIris = false;

	public static ShaderInstance beamShader;
	public static ShaderInstance compositeShader;

	private static TextureTarget sceneDepth;
	private static TextureTarget beamTarget;
	/**
	 * A value of -1 never matches a real size, so the first call always creates the target.
	 */
	private static int beamTargetMainW = -1;
	private static int beamTargetMainH = -1;
	private static float beamTargetScale = -1f;
	private static VertexBuffer quad;

	private static final float[] BEAM_COLOR = new float[3];

	private static final int RAW_UNIT_SCENE_DEPTH = 14;
	private static final int RAW_UNIT_SHADOW_DEPTH = 12;
	private static final int RAW_UNIT_SHADOW_TINT = 13;

	private static final Matrix4f SCRATCH_PROJ = new Matrix4f();
	private static final Matrix4f SCRATCH_MV = new Matrix4f();
	private static final Matrix4f SCRATCH_INV_VP = new Matrix4f();
	private static final Matrix4f SCRATCH_VP = new Matrix4f();
	private static final Vector4f SCRATCH_POINT = new Vector4f();
	private static final Vector4f SCRATCH_PLANE = new Vector4f();

	// Per-frame results of the CPU prepass
	private static final float[] RECT = new float[4]; // x0,y0,x1,y1 in pixels; x0>=x1 => nothing visible
	private static boolean[] SPOT_VISIBLE = new boolean[LightCaps.effective()]; // per spot this frame
	private static final float[] PLANES = new float[6 * 4];
	// Compacted visible-spot remap handed to the beam shader: packed[k] is the original
	// slot index of the k-th VISIBLE spot
	private static float[] VIS_REMAP = new float[LightCaps.effective()];
	private static float[] IDENTITY_REMAP = new float[LightCaps.effective()]; // raw-test fallback
	// Clip-space rim points + apex: up to 1 + RIM_POINTS entries of (x,y,z,w)
	private static final float[] CLIP = new float[4 * (1 + VolumetricBeamRenderer.RIM_POINTS)];
	private static int visCount;

	private static int capacity = LightCaps.effective();

	private static void ensureCapacity() {
		int cap = LightCaps.effective();
		if (cap == capacity && SPOT_VISIBLE.length == cap)
			return;
		capacity = cap;
		SPOT_VISIBLE = new boolean[cap];
		VIS_REMAP = new float[cap];
		IDENTITY_REMAP = new float[cap];
		for (int i = 0; i < cap; i++)
			IDENTITY_REMAP[i] = i;
	}

	private static final int RIM_POINTS = 16;
	private static final float RIM_PAD = 1.03f;

	private static final float[] RIM_COS = new float[RIM_POINTS];
	private static final float[] RIM_SIN = new float[RIM_POINTS];

	static {
		for (int i = 0; i < RIM_POINTS; i++) {
			double a = (Math.PI * 2.0) * i / RIM_POINTS;
			RIM_COS[i] = (float) Math.cos(a);
			RIM_SIN[i] = (float) Math.sin(a);
		}
		// ensureCapacity returns early on its first call when the capacity has not changed, so the
		// identity table must already be filled here.
		for (int i = 0; i < IDENTITY_REMAP.length; i++) IDENTITY_REMAP[i] = i;
	}

	private VolumetricBeamRenderer() {
	}

	public static void onIssueOcclusionQueries(RenderLevelStageEvent e) {
		// Queries are issued at this earlier stage; FlashlightVisibility.update reads them later
		// at AFTER_WEATHER.
		if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
		if (!RenderSystem.isOnRenderThread() || !WorldRenderState.inWorld) return;
		SCRATCH_PROJ.set(e.getProjectionMatrix());
		SCRATCH_MV.set(e.getModelViewMatrix());
		FlashlightVisibility.issueQueries(SCRATCH_MV, SCRATCH_PROJ);
	}


	public static void onRenderLevel(RenderLevelStageEvent e) {
		if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
		if (!enabled) return;
		Minecraft mc = Minecraft.getInstance();
		if (!RenderSystem.isOnRenderThread() || beamShader == null || mc.level == null || mc.player == null) return;
		if (!WorldRenderState.inWorld) return;
		if (FlashlightCompat.externalShaderPipelineActive() && !forceEnableUnderIris) return;

		// Capacity can change between frames, so the arrays are resized before any spot is
		// indexed.
		ensureCapacity();
		Vec3 cam = e.getCamera().getPosition();
		SCRATCH_PROJ.set(e.getProjectionMatrix());
		SCRATCH_MV.set(e.getModelViewMatrix());
		Matrix4f vp = SCRATCH_VP.set(SCRATCH_PROJ).mul(SCRATCH_MV);

		// The central visibility prepass. Runs before any beam-specific gating.
		FlashlightVisibility.update(vp, cam.x, cam.y, cam.z);

		// Beam-specific gating only AFTER visibility.
		if (!Config.volumetricBeam) return;
		int activeSpots = SoftLightUniforms.activeSpotCount(cam.x, cam.y, cam.z);
		if (activeSpots <= 0) return;
		// Per-spot prepass; a frame with nothing visible stops here.
		if (!updateBeamVisibility(vp)) return;

		RenderTarget main = mc.getMainRenderTarget();

		long t0 = FlashlightProfiler.begin();
		try {
			ensureQuad();

			if (!computeBeamRect(vp, main.width, main.height, RECT)) return;

			Matrix4f invVP = SCRATCH_INV_VP.set(vp).invert();
			float renderScale = Config.effectiveVolBeamRenderScale();
			renderScale = Math.max(0.10f, Math.min(1.0f, renderScale));
			// The low-res path is used for any scale below 0.999, not only one half, and only when
			// the composite shader exists. Scales within 0.001 of 1 render at full res.
			boolean lowRes = renderScale < 0.999f && compositeShader != null;
			// Render target for the beam shader: the low-res beam target, or the main target at full res

			int beamW, beamH, depthTex;
			boolean scissorWasOn = false;

			if (lowRes) {
				// (Re)create the low-res target when the main size or the render scale changes.
				int lowW = Math.max(1, (int) Math.ceil(main.width * renderScale));
				int lowH = Math.max(1, (int) Math.ceil(main.height * renderScale));
				ensureBeamTarget(main.width, main.height, renderScale, lowW, lowH);
				if (beamTarget == null) {
					lowRes = false;
				}
			}
			if (lowRes) {
				beamW = beamTarget.width;
				beamH = beamTarget.height;
				// The low-res target has its own color buffer, so main's depth texture can be
				// sampled directly without a copy.
				depthTex = main.getDepthTextureId();
				// Remembered so the caller's scissor state is restored after the pass.
				scissorWasOn = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
				// Scissor off so the clear covers the whole low-res target
				if (scissorWasOn) GL11.glDisable(GL11.GL_SCISSOR_TEST);
				beamTarget.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				// Cleared to transparent black because the beam pass blends additively into this
				// target.
				beamTarget.clear(Minecraft.ON_OSX);
				beamTarget.bindWrite(false);
				GL11.glViewport(0, 0, beamW, beamH);

				// Maps the pixel rect into low-res texels and grows it by one texel on each side.
				// With main width 1920, beamW 960 and RECT[0] = 101, this gives floor(50.5) - 1 =
				// 49.
				int sx0 = Math.max(0, (int) Math.floor(RECT[0] * beamW / main.width) - 1);
				int sy0 = Math.max(0, (int) Math.floor(RECT[1] * beamH / main.height) - 1);
				int sx1 = Math.min(beamW, (int) Math.ceil(RECT[2] * beamW / main.width) + 1);
				int sy1 = Math.min(beamH, (int) Math.ceil(RECT[3] * beamH / main.height) + 1);
				GL11.glEnable(GL11.GL_SCISSOR_TEST);
				GL11.glScissor(sx0, sy0, Math.max(0, sx1 - sx0), Math.max(0, sy1 - sy0));
			} else {
				beamW = main.width;
				beamH = main.height;
				if (sceneDepth == null || sceneDepth.width != main.width || sceneDepth.height != main.height) {
					if (sceneDepth != null) sceneDepth.destroyBuffers();
					sceneDepth = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
				}
				// At full res the beam draws into main, so depth is copied first. This keeps the
				// shader from sampling a depth texture attached to the framebuffer it is drawing
				// into.
				sceneDepth.copyDepthFrom(main);
				depthTex = sceneDepth.getDepthTextureId();
				main.bindWrite(false);
			}

			drawBeamCore(depthTex, invVP, beamW, beamH, cam);

			if (lowRes && beamTarget != null && compositeShader != null) {
				// Bound the whole-screen composite to the beam's screen rect plus a margin
				// for the upsampling filter.
				int margin = (int) Math.ceil(2.5f / renderScale) + 2;
				int fx0 = Math.max(0, (int) Math.floor(RECT[0]) - margin);
				int fy0 = Math.max(0, (int) Math.floor(RECT[1]) - margin);
				int fx1 = Math.min(main.width, (int) Math.ceil(RECT[2]) + margin);
				int fy1 = Math.min(main.height, (int) Math.ceil(RECT[3]) + margin);
				GL11.glScissor(fx0, fy0, Math.max(0, fx1 - fx0), Math.max(0, fy1 - fy0));

				main.bindWrite(false);
				GL11.glViewport(0, 0, main.width, main.height);

				compositeShader.setSampler("SamplerBeam", beamTarget.getColorTextureId());
				Uniform cScreen = compositeShader.getUniform("VerityScreenSize");
				if (cScreen != null) cScreen.set(main.width, main.height);
				compositeShader.apply();
				quad.bind();
				quad.draw();
				compositeShader.clear();
				VertexBuffer.unbind();
				GL11.glDisable(GL11.GL_SCISSOR_TEST);
			}

			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableBlend();
			// bindWrite(true) also restores the viewport to main's size after the manual
			// glViewport calls.
			main.bindWrite(true);
			if (scissorWasOn) GL11.glEnable(GL11.GL_SCISSOR_TEST);
		} catch (Throwable t) {
			fail(t);
		} finally {
			FlashlightProfiler.end(FlashlightProfiler.Section.VOLBEAM, t0);
		}
	}

	/**
	 * Beam-specific visibility on top of the central {@link FlashlightVisibility}: records each
	 * spot's visibility and packs the visible spots into the compacted remap the beam shader
	 * iterates.
	 *
	 * @return {@code true} if any spot remains visible
	 */
	private static boolean updateBeamVisibility(Matrix4f vp) {
		// Bounded by the array length, so spots beyond the capacity are ignored rather than
		// indexed out of range.
		int n = Math.min(SoftLightUniforms.spotCount(), SPOT_VISIBLE.length);
		int vis = 0;
		for (int s = 0; s < n; s++) {
			boolean v = FlashlightVisibility.visible(s);
			SPOT_VISIBLE[s] = v;
			if (v) {
				// Stored as float because the uniform takes a float array. For example, visible
				// slots 0 and 3 give [0, 3] with visCount 2. Entries past visCount keep old
				// values, and the count uniform limits what the shader reads.
				VIS_REMAP[vis++] = s;
			}
		}
		visCount = vis;
		return vis > 0;
	}

	/**
	 * Conservative cone-vs-frustum test for one spot: the apex position PLUS the worst point on
	 * its cone boundary.
	 * <p>
	 * The worst rim point over any frustum plane is found in closed form from that plane's
	 * normal: the max over the rim of {@code n·u} is {@code m·cos(half) + sqrt(1-m²)·sin(half)}
	 * with {@code m = n·dir}. Stays conservative: over-estimating the max-dot can only report
	 * visible, never cull a real contribution.
	 */
	private static boolean sectorInFrustum(float ax, float ay, float az, float dx, float dy, float dz,
	                                       float range, float cosCut) {
		float sinCut = (float) Math.sqrt(Math.max(0f, 1f - cosCut * cosCut));
		for (int i = 0; i < 6; i++) {
			int b = i * 4;
			float nx = PLANES[b], ny = PLANES[b + 1], nz = PLANES[b + 2], pw = PLANES[b + 3];
			float apexDist = nx * ax + ny * ay + nz * az + pw;
			// cos of the angle between the plane normal and the cone axis.
			float m = nx * dx + ny * dy + nz * dz;
			// max over the circle of n·u = m*cos(half) + sqrt(1-m^2)*sin(half). When the normal lies
			// inside the cone the max is 1; clamp to avoid sqrt of a negative.
			float maxDot = m >= cosCut
					? 1f
					: m * cosCut + (float) Math.sqrt(Math.max(0f, 1f - m * m)) * sinCut;
			// apexDist plus range times the largest axis-to-normal reach is the furthest the cone
			// extends along the normal. Below a small tolerance, the whole cone lies on the outer
			// side of this plane.
			if (apexDist + range * Math.max(0f, maxDot) < -0.001f) return false; // fully behind this plane
		}
		return true;
	}

	/**
	 * Conservative CPU screen rect (pixels) for the beam pass, union across visible spots.
	 * When a spot's cone cannot be projected (e.g. it crosses the near plane), {@code out} is set
	 * to the whole screen. Rects are over-expanded by a pad and the polygon is fanned from the apex.
	 *
	 * @return {@code true} if {@code out} holds a non-empty rect; {@code false} = nothing on screen
	 */
	private static boolean computeBeamRect(Matrix4f vp, int w, int h, float[] out) {
		out[0] = Float.POSITIVE_INFINITY;
		out[1] = Float.POSITIVE_INFINITY;
		out[2] = Float.NEGATIVE_INFINITY;
		out[3] = Float.NEGATIVE_INFINITY;
		float[] sd = SoftLightUniforms.spotData();
		int n = Math.min(SoftLightUniforms.spotCount(), SPOT_VISIBLE.length);
		for (int s = 0; s < n; s++) {
			if (!SPOT_VISIBLE[s]) continue;
			// Spot data is read with a stride of 10 floats per spot: apex at 0-2, axis at 3-5,
			// range at 6, cosine of the cutoff at 7.
			int r = accumSourceRect(vp, sd, s * 10, w, h, out);
			if (r < 0) {
				out[0] = 0;
				out[1] = 0;
				out[2] = w;
				out[3] = h;
				return true; // cone can't be projected -> full screen this frame
			}
		}
		// Clamp to the viewport and reject an empty region.
		out[0] = Math.max(0f, out[0]);
		out[1] = Math.max(0f, out[1]);
		out[2] = Math.min(w, out[2]);
		out[3] = Math.min(h, out[3]);
		// If no spot added a point, the infinities survive the clamp (min(w, -inf) stays -inf), so
		// this returns false.
		return out[0] < out[2] && out[1] < out[3];
	}

	/**
	 * Accumulate one source's cone into {@code acc}. Returns 1 (projected), 0 (entirely behind the
	 * camera — contributes nothing), or -1 (degenerate or straddles the near plane — caller must go
	 * full screen).
	 */
	private static int accumSourceRect(Matrix4f vp, float[] sd, int o, int w, int h, float[] acc) {
		float ax = sd[o], ay = sd[o + 1], az = sd[o + 2];
		float dx = sd[o + 3], dy = sd[o + 4], dz = sd[o + 5];
		float range = sd[o + 6], cosCut = sd[o + 7];
		// Degenerate or very wide cones fall back to full screen.
		if (range <= 0f) return -1;
		// A cosCut of 0.05 or less means a half-angle above about 87 degrees. The rim radius would
		// blow up, so the caller uses the whole screen.
		if (cosCut <= 0.05f) return -1;

		float ux, uy, uz;
		// Picks a vector perpendicular to the cone axis: dir x X when dir is nearly vertical,
		// otherwise dir x Y. This avoids crossing with an axis almost parallel to dir.
		if (Math.abs(dy) > 0.99f) {
			ux = 0f;
			uy = dz;
			uz = -dy;
		} else {
			ux = -dz;
			uy = 0f;
			uz = dx;
		}
		float ul = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
		if (ul < 1e-6f) return -1;
		ux /= ul;
		uy /= ul;
		uz /= ul;
		// v = dir x u. Together with u it spans the rim plane; it has unit length only when dir
		// has unit length.
		float vx = dy * uz - dz * uy;
		float vy = dz * ux - dx * uz;
		float vz = dx * uy - dy * ux;

		float sinCut = (float) Math.sqrt(Math.max(0f, 1f - cosCut * cosCut));
		// Rim radius is range * tan(half-angle), padded. With cosCut = 0.8 and range 20: sin =
		// 0.6, tan = 0.75, radius = 15 * 1.03 = 15.45. The 16-gon's edges dip to cos(pi/16), about
		// 0.981 of the circle's radius, so the 3% pad keeps the polygon outside the true rim.
		float rim = range * (sinCut / cosCut) * RIM_PAD;
		float cx = ax + dx * range, cy = ay + dy * range, cz = az + dz * range;

		storeClip(vp, 0, ax, ay, az); // apex first
		for (int k = 0; k < RIM_POINTS; k++) {
			float rc = rim * RIM_COS[k], rs = rim * RIM_SIN[k];
			storeClip(vp, k + 1, cx + ux * rc + vx * rs, cy + uy * rc + vy * rs, cz + uz * rc + vz * rs);
		}

		int added = 0;
		// Points fully in front of the camera (clip z + w >= 0).
		for (int i = 0; i <= RIM_POINTS; i++) {
			int b = i * 4;
			// Points behind the near plane are skipped here; the part of the cone in front of it
			// is recovered from the edge crossings below.
			if (CLIP[b + 2] + CLIP[b + 3] < 0f) continue;
			// A point in front of the near plane with w at or below zero cannot be divided safely,
			// so the caller falls back to full screen.
			if (CLIP[b + 3] <= 1e-6f) return -1;
			accumProjected(CLIP[b], CLIP[b + 1], CLIP[b + 3], w, h, acc);
			added++;
		}
		// Edges that cross the near plane -> contribute the clipped intersection.
		for (int k = 1; k <= RIM_POINTS; k++) {
			int r0 = accumClipEdge(0, k, w, h, acc);
			if (r0 < 0) return -1;
			added += r0;
			// Rim edges close the ring: the last rim point (index RIM_POINTS) connects back to
			// index 1, not to the apex at 0.
			int r1 = accumClipEdge(k, (k == RIM_POINTS) ? 1 : k + 1, w, h, acc);
			if (r1 < 0) return -1;
			added += r1;
		}
		// Returns 0 only when every point is behind the near plane and no edge crosses it, so this
		// spot adds nothing to the rect.
		return added > 0 ? 1 : 0;
	}

	/**
	 * If clip-edge i->j crosses the near plane, fold that intersection into {@code acc}.
	 *
	 * @return 0 no crossing, 1 added, -1 degenerate (w at/below zero)
	 */
	private static int accumClipEdge(int i, int j, int w, int h, float[] acc) {
		int bi = i * 4, bj = j * 4;
		float s0 = CLIP[bi + 2] + CLIP[bi + 3];
		float s1 = CLIP[bj + 2] + CLIP[bj + 3];
		// An endpoint exactly on the near plane gives a product of zero and counts as no crossing;
		// that endpoint was already folded in by the first loop because z + w >= 0 includes it. A
		// NaN product also reads as no crossing.
		if (!(s0 * s1 < 0f)) return 0;
		// Interpolation parameter where z + w reaches zero, always strictly between 0 and 1
		// because the signs differ. For example s0 = 2 and s1 = -1 give t = 2/3.
		float t = s0 / (s0 - s1);
		float x = CLIP[bi] + (CLIP[bj] - CLIP[bi]) * t;
		float y = CLIP[bi + 1] + (CLIP[bj + 1] - CLIP[bi + 1]) * t;
		float pw = CLIP[bi + 3] + (CLIP[bj + 3] - CLIP[bi + 3]) * t;
		if (pw <= 1e-6f) return -1;
		accumProjected(x, y, pw, w, h, acc);
		return 1;
	}

	/**
	 * Fold one projected clip point into the screen rect. The rect is not clamped here; the
	 * caller clamps to the viewport.
	 */
	private static void accumProjected(float x, float y, float pw, int w, int h, float[] acc) {
		float inv = 1f / pw;
		float sx = (x * inv * 0.5f + 0.5f) * w;
		float sy = (y * inv * 0.5f + 0.5f) * h;
		if (sx < acc[0]) acc[0] = sx;
		if (sy < acc[1]) acc[1] = sy;
		if (sx > acc[2]) acc[2] = sx;
		if (sy > acc[3]) acc[3] = sy;
	}

	/**
	 * {@link Matrix4f#transform(Vector4f)} mutates its argument, which is a shared scratch vector,
	 * so the result is copied into the flat {@code CLIP} array immediately.
	 */
	private static void storeClip(Matrix4f vp, int idx, float x, float y, float z) {
		Vector4f p = SCRATCH_POINT.set(x, y, z, 1f);
		vp.transform(p);
		int b = idx * 4;
		CLIP[b] = p.x();
		CLIP[b + 1] = p.y();
		CLIP[b + 2] = p.z();
		CLIP[b + 3] = p.w();
	}

	static void drawBeamCore(int sceneDepthTexId, Matrix4f invVP, int screenW, int screenH, Vec3 cam) {
		ensureQuad();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		// Additive blending
		RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);

		beamShader.setSampler("SamplerSceneDepth", sceneDepthTexId);
		beamShader.setSampler("Sampler5", ShadowMapRenderer.depthTexId());
		beamShader.setSampler("Sampler6", ShadowMapRenderer.colorTexId());
		beamShader.apply();
		setAndUploadBeamUniforms(invVP, screenW, screenH);
		SoftLightUniforms.apply(beamShader, cam.x, cam.y, cam.z);
		uploadBeamVisibility(visCount, VIS_REMAP);

		quad.bind();
		quad.draw();

		beamShader.clear();
		VertexBuffer.unbind();
	}

	private static void uploadBeamVisibility(int count, float[] remap) {
		Uniform uCount = beamShader.getUniform("VeritySpotCount");
		if (uCount != null) {
			uCount.set(count);
			uCount.upload();
		}
		Uniform uRemap = beamShader.getUniform("VerityBeamSpotIndex");
		if (uRemap != null) {
			uRemap.set(remap);
			uRemap.upload();
		}
	}

	public static void drawBeamCoreRaw(int sceneDepthTexId, Matrix4f invVP, int screenW, int screenH, Vec3 cam) {
		ensureCapacity();
		ensureQuad();
		int program = beamShader.getId();
		if (program <= 0) return;

		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		// Additive blending
		RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);

		GlStateManager._glUseProgram(program);
		// Saved because bindSamplerRaw switches the active unit; only the unit selection is
		// restored, not the textures bound on units 12-14.
		int prevActiveUnit = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
		bindSamplerRaw(program, "SamplerSceneDepth", RAW_UNIT_SCENE_DEPTH, sceneDepthTexId);
		bindSamplerRaw(program, "Sampler5", RAW_UNIT_SHADOW_DEPTH, ShadowMapRenderer.depthTexId());
		bindSamplerRaw(program, "Sampler6", RAW_UNIT_SHADOW_TINT, ShadowMapRenderer.colorTexId());
		GL13.glActiveTexture(prevActiveUnit);

		setAndUploadBeamUniforms(invVP, screenW, screenH);
		SoftLightUniforms.apply(beamShader, cam.x, cam.y, cam.z);
		// The raw path skips the per-spot prepass, so every slot is passed through the identity
		// table.
		uploadBeamVisibility(SoftLightUniforms.spotCount(), IDENTITY_REMAP);

		quad.bind();
		quad.draw();

		VertexBuffer.unbind();
	}

	private static void bindSamplerRaw(int program, String name, int unit, int texId) {
		int loc = GL20.glGetUniformLocation(program, name);
		if (loc < 0) return;
		GL20.glUniform1i(loc, unit);
		// With no texture id, the sampler still points at its unit, and whatever is already bound
		// there stays.
		if (texId > 0) {
			GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
		}
	}

	private static void setAndUploadBeamUniforms(Matrix4f invVP, int screenW, int screenH) {
		Minecraft mc = Minecraft.getInstance();
		final boolean coloredGlass = Config.flashlightColoredGlass && ShadowMapRenderer.colorTexId() != 0;
		float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
		float rain = mc.level.getRainLevel(pt);
		float thunder = mc.level.getThunderLevel(pt);
		// With no rain or thunder, the base is 0.09. Rain 1 and thunder 0 give 0.37. Both at 1
		// reach the 0.45 cap. The result is then scaled by the configured density.
		float density = Math.min(0.09f + 0.28f * rain + 0.08f * thunder, 0.45f) * Config.volBeamDensity;

		Uniform uInvVP = beamShader.getUniform("VerityInvViewProj");
		if (uInvVP != null) {
			uInvVP.set(invVP);
			uInvVP.upload();
		}
		Uniform uScreen = beamShader.getUniform("VerityScreenSize");
		if (uScreen != null) {
			uScreen.set(screenW, screenH);
			uScreen.upload();
		}
		Uniform uDensity = beamShader.getUniform("VerityBeamDensity");
		if (uDensity != null) {
			uDensity.set(density);
			uDensity.upload();
		}
		Uniform uSteps = beamShader.getUniform("VerityBeamSteps");
		if (uSteps != null) {
			uSteps.set(Config.effectiveVolBeamSteps());
			uSteps.upload();
		}
		Uniform uStrength = beamShader.getUniform("VerityBeamStrength");
		if (uStrength != null) {
			uStrength.set(Config.volBeamStrength);
			uStrength.upload();
		}
		Uniform uBeamColor = beamShader.getUniform("VerityFlashlightColor");
		if (uBeamColor != null) {
			Flashlight.color(BEAM_COLOR);
			uBeamColor.set(BEAM_COLOR[0], BEAM_COLOR[1], BEAM_COLOR[2]);
			uBeamColor.upload();
		}
		Uniform uBeamSat = beamShader.getUniform("VerityBeamSaturation");
		if (uBeamSat != null) {
			uBeamSat.set(Config.volBeamSaturation);
			uBeamSat.upload();
		}
		Uniform uTintOn = beamShader.getUniform("VerityShadowTintOn");
		if (uTintOn != null) {
			uTintOn.set(coloredGlass ? 1 : 0);
			uTintOn.upload();
		}
	}

	private static void ensureQuad() {
		if (quad != null) return;
		// Covers all of clip space from -1 to 1, so one draw reaches every pixel; the scissor
		// limits the work.
		BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
		bb.addVertex(-1f, -1f, 0f);
		bb.addVertex(1f, -1f, 0f);
		bb.addVertex(1f, 1f, 0f);
		bb.addVertex(-1f, 1f, 0f);
		MeshData mesh = bb.buildOrThrow();
		VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
		vb.bind();
		vb.upload(mesh);
		VertexBuffer.unbind();
		quad = vb;
	}

	private static void ensureBeamTarget(int mainW, int mainH, float scale, int lowW, int lowH) {
		// The scale is compared as well, because a new scale can round to the same low-res size
		// while the stored scale differs.
		if (beamTarget != null
				&& beamTargetMainW == mainW
				&& beamTargetMainH == mainH
				&& beamTargetScale == scale
				&& beamTarget.width == lowW
				&& beamTarget.height == lowH) return;
		if (beamTarget != null) {
			beamTarget.destroyBuffers();
			beamTarget = null;
		}
		// Color only; depth always comes from main.
		TextureTarget t = new TextureTarget(lowW, lowH, false, Minecraft.ON_OSX);
		t.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// Linear filtering lets the composite upsample the low-res result smoothly.
		t.setFilterMode(GL11.GL_LINEAR);
		beamTarget = t;
		beamTargetMainW = mainW;
		beamTargetMainH = mainH;
		beamTargetScale = scale;
	}

	private static void fail(Throwable t) {
		enabled = false;
		// Restoring state sits in its own try so that a failure there still leaves the renderer
		// disabled and the error logged.
		try {
			Minecraft mc = Minecraft.getInstance();
			if (mc != null && RenderSystem.isOnRenderThread()) {
				RenderSystem.depthMask(true);
				RenderSystem.enableDepthTest();
				RenderSystem.defaultBlendFunc();
				RenderSystem.disableBlend();
				GL11.glDisable(GL11.GL_SCISSOR_TEST);
				mc.getMainRenderTarget().bindWrite(true);
			}
		} catch (Throwable ignored) {
		}
		LOGGER.error("[OmegaFlashlight] Volumetric beam renderer disabled after error", t);
	}
}
