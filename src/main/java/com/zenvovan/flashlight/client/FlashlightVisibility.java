package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zenvovan.flashlight.Config;
import com.zenvovan.flashlight.compat.FlashlightCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

/**
 * Client-side, per-frame visibility + identity-stable shader-slot assignment
 * for flashlight lights.
 *
 * Two jobs:
 * <p>
 * 1) <b>Selection &amp; stable slots.</b> Visible candidates are ranked by
 * camera distance (the local player's own light first) and packed
 * nearest-first into the first N shader slots. A light keeps the slot it had
 * last frame when that slot is still in range.
 * <p>
 * 2) <b>Occlusion culling (hardware queries).</b> A sample-counting occlusion
 * query is issued per eligible cone, drawing a conservative hull of the light
 * volume (apex plus a padded rim at the far cap). The result is read on a
 * later frame (pipelined, no stall): a cone whose last-frame query passed no
 * samples is dropped, unless it has moved since that query was issued.
 * <p>
 * Lights that are held by the local player, out of the frustum, or whose cone
 * contains the camera are never queried.
 * <p>
 * Lifetime: query objects are reclaimed by {@link #onLevelChanged()} and
 * whenever their light is not seen as a query candidate in a frame.
 */
public final class FlashlightVisibility {
  /**
   * Live budgets: {@link LightCaps#effective()} shader slots and
   * {@link LightCaps#softCap()} candidates. The arrays are (re)allocated to
   * the live budget in {@link #ensureCapacity} whenever it changes.
   **/
  private static int MAX = LightCaps.effective();
  private static int SOFT_CAP = LightCaps.softCap();

  /**
   * Id used for lights without an owner entity (MC entity ids are &gt;= 0).
   **/
  private static final int TEST_LIGHT_ID = Integer.MIN_VALUE;

  /** Marks a slot with no light. */
  private static final int SLOT_FREE = -1;

  /**
   * Number of points on the hull's cap rim.
   **/
  private static final int RIM_POINTS = 16;
  /**
   * Rim inflation so the polygonal cap covers the circular cap of the cone.
   **/
  private static final float RIM_PAD = 1.06f;
  private static final float[] RIM_COS = new float[RIM_POINTS];
  private static final float[] RIM_SIN = new float[RIM_POINTS];

  /**
   * Padding, axial and radial, of the camera-inside-cone test.
   **/
  private static final double CAM_INSIDE_PAD = 1.0;

  /**
   * A camera closer than this to the apex always counts as inside the cone.
   **/
  private static final double APEX_NEAR_GUARD = 1.5;
  /**
   * A hidden query result is only trusted while the light has moved less
   * than this (per axis) since that query was issued.
   **/
  private static final double MOVE_EPS = 0.5;
  private static int[] candId = new int[SOFT_CAP];
  private static float[] candApexX = new float[SOFT_CAP];
  private static float[] candApexY = new float[SOFT_CAP];
  private static float[] candApexZ = new float[SOFT_CAP]; // camera-relative apex
  private static float[] candDirX = new float[SOFT_CAP];
  private static float[] candDirY = new float[SOFT_CAP];
  private static float[] candDirZ = new float[SOFT_CAP];
  private static float[] candFar = new float[SOFT_CAP];
  private static float[] candCos = new float[SOFT_CAP];
  private static double[] candOx = new double[SOFT_CAP];
  private static double[] candOy = new double[SOFT_CAP];
  private static double[] candOz = new double[SOFT_CAP]; // world origin
  private static double[] candDist2 = new double[SOFT_CAP];
  private static boolean[] candVis = new boolean[SOFT_CAP];
  private static boolean[] candLocalHeld = new boolean[SOFT_CAP];
  private static boolean[] candEligibleBase = new boolean[SOFT_CAP];
  private static boolean[] candEligibleQuery = new boolean[SOFT_CAP];
  private static boolean[] candSelected = new boolean[SOFT_CAP];
  private static int[] order = new int[SOFT_CAP];
  private static int candCount;

  /**
   * Visibility memory per shader slot (written each update).
   **/
  private static boolean[] visible = new boolean[MAX];

  private static int[] slotIdentity = new int[MAX];
  private static int[] slotOwnerPrev = new int[MAX];
  private static boolean[] slotTaken = new boolean[MAX];
  private static FlashlightCollector.Light[] slotLight = new FlashlightCollector.Light[MAX];

  private static int[] selOrder = new int[MAX];
  private static boolean[] selAssigned = new boolean[MAX];

  private static int count;

  /**
   * Reallocate every per-candidate / per-slot array when either live budget
   * changes. Resets {@link #computedFrame} on realloc so a same-frame early
   * return in {@link #update} can never read freshly-zeroed buffers as valid.
   **/
  private static void ensureCapacity() {
    final int eff = LightCaps.effective();
    final int soft = LightCaps.softCap();
    if (soft != SOFT_CAP || candId.length != soft) {
      SOFT_CAP = soft;
      candId = new int[soft];
      candApexX = new float[soft];
      candApexY = new float[soft];
      candApexZ = new float[soft];
      candDirX = new float[soft];
      candDirY = new float[soft];
      candDirZ = new float[soft];
      candFar = new float[soft];
      candCos = new float[soft];
      candOx = new double[soft];
      candOy = new double[soft];
      candOz = new double[soft];
      candDist2 = new double[soft];
      candVis = new boolean[soft];
      candLocalHeld = new boolean[soft];
      candEligibleBase = new boolean[soft];
      candEligibleQuery = new boolean[soft];
      candSelected = new boolean[soft];
      order = new int[soft];
      candCount = 0;
    }
    if (eff != MAX || visible.length != eff) {
      MAX = eff;
      visible = new boolean[eff];
      slotIdentity = new int[eff];
      slotOwnerPrev = new int[eff];
      slotTaken = new boolean[eff];
      slotLight = new FlashlightCollector.Light[eff];
      selOrder = new int[eff];
      selAssigned = new boolean[eff];
      // Fresh arrays: clear the slot memory so the first reselection isn't
      // confused by zeroed identities.
      for (int s = 0; s < eff; s++)
        slotOwnerPrev[s] = SLOT_FREE;
      count = 0;
      // Forces the next update to recompute instead of returning early on the same frame id.
      computedFrame = -1;
    }
  }

  private static int computedFrame = -1;
  private static boolean irisActive;
  // Six culling frustum planes (a, b, c, d each) in camera-relative space,
  // refreshed once per frame.
  private static final float[] PLANES = new float[24];
  private static final Vector4f SCRATCH_PLANE = new Vector4f();
  private static final ArrayList<FlashlightCollector.Light> LIGHTS = new ArrayList<>(SOFT_CAP);
  /** Persistent list handed to {@link FlashlightCollector#publishSelected} (reused, no per-frame alloc). */
  private static final ArrayList<FlashlightCollector.Light> SELECTED = new ArrayList<>(MAX);

  private static final List<FlashlightCollector.Light> EMPTY = Collections.emptyList();

  /**
   * Occlusion query state for one flashlight owner.
   */
  private static final class Query {
    int id;
    int issuedFrame = Integer.MIN_VALUE;
    boolean pending;
    boolean resultReady;
    /**
     * Starts as visible so a fresh query never hides its light before a real result.
     */
    boolean lastVisible = true;
    int resultFrame = Integer.MIN_VALUE;
    double ax, ay, az; // world-space origin when the query was issued
    boolean seenThisFrame;
  }

  private static final HashMap<Integer, Query> QUERIES = new HashMap<>();

  static {
    for (int i = 0; i < RIM_POINTS; i++) {
      double a = 2.0 * Math.PI * i / RIM_POINTS;
      RIM_COS[i] = (float) Math.cos(a);
      RIM_SIN[i] = (float) Math.sin(a);
    }
    for (int s = 0; s < MAX; s++)
      slotOwnerPrev[s] = SLOT_FREE;
  }

  private static VertexBuffer hullBuffer;

  private FlashlightVisibility() {
  }

  /**
   * Per-slot visibility for the frame computed in {@link #update}.
   **/
  public static boolean visible(int slot) {
    // Fails open. A stale frame or an out-of-range slot counts as visible, so nothing is hidden on
    // missing data.
    if (computedFrame != SoftLightUniforms.frameId)
      return true;
    if (slot < 0 || slot >= count)
      return true;
    return visible[slot];
  }

  /**
   * Collect candidates, cull them against the frustum and past occlusion
   * results, assign the stable slots and pick the candidates to query. The
   * queries themselves are drawn in {@link #issueQueries}.
   **/
  public static void update(Matrix4f camVP, double camX, double camY, double camZ) {
    // Off the render thread nothing changes. visible() then returns true until a later update
    // runs.
    if (!RenderSystem.isOnRenderThread())
      return;
    ensureCapacity();
    final int frame = SoftLightUniforms.frameId;
    if (computedFrame == frame)
      return;
    computedFrame = frame;
    for (int i = 0; i < 6; i++) {
      Vector4f pl = camVP.frustumPlane(i, SCRATCH_PLANE);
      int b = i * 4;
      PLANES[b] = pl.x();
      PLANES[b + 1] = pl.y();
      PLANES[b + 2] = pl.z();
      PLANES[b + 3] = pl.w();
    }
    final Minecraft mc = Minecraft.getInstance();
    irisActive = FlashlightCompat.externalShaderPipelineActive();
    // Completed feedback from past frames (pipelined: no stall).
    pollQueries(frame);
    if (mc == null || mc.level == null) {
      // No level: clear all slots, drop the queries and publish an empty selection.
      count = 0;
      candCount = 0;
      for (int s = 0; s < MAX; s++) {
        visible[s] = true;
        slotIdentity[s] = SLOT_FREE;
        slotOwnerPrev[s] = SLOT_FREE;
      }
      for (Query q : QUERIES.values())
        q.seenThisFrame = false;
      cleanupUnseen();
      FlashlightCollector.publishSelected(EMPTY);
      return;
    }

    final float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
    FlashlightCollector.gatherCandidates(mc, pt, LIGHTS);
    // Lights past the soft cap are dropped in gather order, before the distance sort.
    final int nc = Math.min(LIGHTS.size(), SOFT_CAP);
    candCount = nc;
    Player localPlayer = mc.player;
    boolean occCfg = Config.occlusionCulling;
    for (Query q : QUERIES.values())
      q.seenThisFrame = false;

    for (int c = 0; c < nc; c++) {
      FlashlightCollector.Light l = LIGHTS.get(c);
      // All ownerless lights share this id, so they share one Query entry and one slot identity.
      final int id = l.owner != null ? l.owner.getId() : TEST_LIGHT_ID;
      candId[c] = id;
      float ax = (float) (l.origin.x - camX);
      float ay = (float) (l.origin.y - camY);
      float az = (float) (l.origin.z - camZ);
      double dl = Math.sqrt(l.dir.x * l.dir.x + l.dir.y * l.dir.y + l.dir.z * l.dir.z);
      // A zero direction stays (0,0,0) after the divide. buildHull then finds no basis and skips
      // that light's query.
      if (dl < 1e-9)
        dl = 1.0;
      float dx = (float) (l.dir.x / dl);
      float dy = (float) (l.dir.y / dl);
      float dz = (float) (l.dir.z / dl);
      // Geometric far = the mode's range scaled by the lamp multiplier.
      float range = Flashlight.range(l.mode) * l.lampMul;
      float cosCut = Flashlight.cosCutoff(l.mode);
      candApexX[c] = ax;
      candApexY[c] = ay;
      candApexZ[c] = az;
      candDirX[c] = dx;
      candDirY[c] = dy;
      candDirZ[c] = dz;
      candFar[c] = range;
      candCos[c] = cosCut;
      candOx[c] = l.origin.x;
      candOy[c] = l.origin.y;
      candOz[c] = l.origin.z;
      candDist2[c] = (double) ax * ax + (double) ay * ay + (double) az * az;

      boolean localHeld = l.owner != null && l.owner == localPlayer;
      candLocalHeld[c] = localHeld;
      boolean frustumIn = range > 0f && sectorInFrustum(ax, ay, az, dx, dy, dz, range, cosCut);
      boolean camInside = cameraInsideCone(ax, ay, az, dx, dy, dz, range, cosCut);
      boolean eligibleBase = false;
      boolean vis;
      if (localHeld) {
        // The local player's own light is always visible and never queried.
        vis = true;
      } else if (!frustumIn) {
        // Out of view: culled, and its query (if any) is not kept.
        vis = false;
      } else {
        vis = true;
        // With the camera inside the cone, the hull around it can be cut by the near plane. A zero
        // sample count would then not mean hidden.
        if (occCfg && !irisActive && !camInside) {
          eligibleBase = true;
          Query q = QUERIES.get(id);
          // Only a result from a query issued exactly one frame ago can hide a light. If the GPU
          // answer arrives later, or the light skipped a query, the light stays visible.
          if (q != null && q.resultReady && q.resultFrame == frame - 1 && !q.lastVisible) {
            boolean moved = Math.abs(l.origin.x - q.ax) > MOVE_EPS
                || Math.abs(l.origin.y - q.ay) > MOVE_EPS
                || Math.abs(l.origin.z - q.az) > MOVE_EPS;
            // Last frame's hidden answer only holds while the light stays put.
            if (!moved)
              vis = false;
          }
        }
      }
      candVis[c] = vis;
      candEligibleBase[c] = eligibleBase;
      candEligibleQuery[c] = false;
      candSelected[c] = false;
      // Only base-eligible lights mark their query as seen. A light that is local-held, out of
      // view, has the camera inside, or has occlusion off loses its query object in cleanupUnseen.
      // It later restarts as visible with no result.
      if (eligibleBase) {
        Query q = QUERIES.get(id);
        if (q == null) {
          q = new Query();
          QUERIES.put(id, q);
        }
        q.seenThisFrame = true;
      }
    }
    // Stable sort by camera distance (insertion sort), the local player's
    // own light first.
    for (int i = 0; i < nc; i++)
      order[i] = i;
    for (int i = 1; i < nc; i++) {
      int ci = order[i];
      // Local-held lights get the key -infinity, so they sort ahead of every distance. The `<=`
      // break keeps equal keys in gather order.
      double ki = candLocalHeld[ci] ? Double.NEGATIVE_INFINITY : candDist2[ci];
      int j = i - 1;
      while (j >= 0) {
        int cj = order[j];
        double kj = candLocalHeld[cj] ? Double.NEGATIVE_INFINITY : candDist2[cj];
        if (kj <= ki)
          break;
        order[j + 1] = order[j];
        j--;
      }
      order[j + 1] = ci;
    }
    int selectedCount = 0;
    for (int k = 0; k < nc && selectedCount < MAX; k++) {
      int c = order[k];
      if (candVis[c]) {
        candSelected[c] = true;
        selOrder[selectedCount++] = c;
      }
    }
    for (int s = 0; s < MAX; s++) {
      slotTaken[s] = false;
      slotLight[s] = null;
      slotIdentity[s] = SLOT_FREE;
    }
    for (int k = 0; k < selectedCount; k++) {
      int c = selOrder[k];
      int id = candId[c];
      int prev = SLOT_FREE;
      for (int s = 0; s < MAX; s++)
        if (slotOwnerPrev[s] == id) {
          prev = s;
          break;
        }
      // A light keeps its old slot only if that slot lies inside [0, selectedCount). Otherwise it
      // is repacked, so slots 0..count-1 are always dense.
      if (prev != SLOT_FREE && prev < selectedCount && !slotTaken[prev]) {
        slotTaken[prev] = true;
        slotLight[prev] = LIGHTS.get(c);
        slotIdentity[prev] = id;
        selAssigned[k] = true;
      } else
        selAssigned[k] = false;
    }
    for (int k = 0; k < selectedCount; k++) {
      if (selAssigned[k])
        continue;
      int c = selOrder[k];
      int id = candId[c];
      // This always finds a slot. There are exactly selectedCount lights and selectedCount slots,
      // and the first pass only takes slots below selectedCount.
      for (int s = 0; s < selectedCount; s++) {
        if (!slotTaken[s]) {
          slotTaken[s] = true;
          slotLight[s] = LIGHTS.get(c);
          slotIdentity[s] = id;
          break;
        }
      }
    }
    count = selectedCount;
    for (int s = 0; s < MAX; s++) {
      // Hidden lights never take a slot, so every packed slot is visible.
      visible[s] = s < selectedCount;
      slotOwnerPrev[s] = s < selectedCount ? slotIdentity[s] : SLOT_FREE;
    }
    SELECTED.clear();
    for (int s = 0; s < selectedCount; s++)
      SELECTED.add(slotLight[s]);
    FlashlightCollector.publishSelected(SELECTED);
    int budget = LightCaps.queryBudget();
    // Selected lights get the query budget first, in distance order.
    for (int k = 0; k < selectedCount && budget > 0; k++) {
      int c = selOrder[k];
      if (candEligibleBase[c]) {
        candEligibleQuery[c] = true;
        budget--;
      }
    }
    // Leftover budget goes to eligible lights that are not selected, nearest first. These include
    // lights hidden by last frame's query; re-querying them is the only way they can come back.
    for (int k = 0; k < nc && budget > 0; k++) {
      int c = order[k];
      if (!candSelected[c] && candEligibleBase[c]) {
        candEligibleQuery[c] = true;
        budget--;
      }
    }
    cleanupUnseen();
  }

  /**
   * Read finished query results without stalling: poll
   * {@code GL_QUERY_RESULT_AVAILABLE} and read the sample count only once it
   * is ready. Called at the start of {@link #update}.
   **/
  private static void pollQueries(int frame) {
    for (Query q : QUERIES.values()) {
      if (!q.pending || q.id == 0)
        continue;
      int avail = GL15.glGetQueryObjecti(q.id, GL15.GL_QUERY_RESULT_AVAILABLE);
      if (avail != 0) {
        int samples = GL15.glGetQueryObjecti(q.id, GL15.GL_QUERY_RESULT);
        q.lastVisible = samples > 0;
        q.resultReady = true;
        // Stamped with the issue frame, not the poll frame, so the freshness test in update
        // measures the age of the depth state that was tested.
        q.resultFrame = q.issuedFrame;
        q.pending = false;
      }
    }
  }

  /**
   * Delete the queries not seen this frame, freeing their GL query objects.
   **/
  private static void cleanupUnseen() {
    Iterator<Map.Entry<Integer, Query>> it = QUERIES.entrySet().iterator();
    while (it.hasNext()) {
      Query q = it.next().getValue();
      if (!q.seenThisFrame) {
        if (q.id != 0)
          GL15.glDeleteQueries(q.id);
        it.remove();
      }
    }
  }

  /**
   * Draw the hull of every query-eligible candidate inside a sample-counting
   * occlusion query against the main framebuffer's depth, with colour and
   * depth writes off. The previous GL state is restored afterwards.
   **/
  public static void issueQueries(Matrix4f modelView, Matrix4f projection) {
    if (!RenderSystem.isOnRenderThread())
      return;
    if (!Config.occlusionCulling)
      return;
    // No queries while an external shader pipeline is active.
    if (irisActive || FlashlightCompat.externalShaderPipelineActive())
      return;
    // Draws only candidates from this frame's update.
    if (computedFrame != SoftLightUniforms.frameId || candCount <= 0)
      return;
    ShaderInstance shader = GameRenderer.getPositionShader();
    if (shader == null)
      return;
    final int frame = SoftLightUniforms.frameId;
    Minecraft mc = Minecraft.getInstance();
    if (mc == null)
      return;
    boolean any = false;
    for (int c = 0; c < candCount; c++)
      if (candEligibleQuery[c]) {
        any = true;
        break;
      }
    if (!any)
      return;
    // Only cull and scissor state are saved. Colour mask, depth mask and depth func are set back
    // to fixed values in finally.
    final boolean cullWasOn = GL11.glIsEnabled(GL11.GL_CULL_FACE);
    final boolean scissorWasOn = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
    if (scissorWasOn)
      GL11.glDisable(GL11.GL_SCISSOR_TEST);
    mc.getMainRenderTarget().bindWrite(true);
    RenderSystem.colorMask(false, false, false, false);
    RenderSystem.depthMask(false);
    RenderSystem.enableDepthTest();
    // Depth writes are off, so the hull only tests against scene depth and leaves it unchanged.
    RenderSystem.depthFunc(GL11.GL_LEQUAL);
    RenderSystem.disableCull();
    RenderSystem.disableBlend();
    try {
      for (int c = 0; c < candCount; c++) {
        if (!candEligibleQuery[c]) continue;
        Query q = QUERIES.get(candId[c]);
        if (q == null) continue;
        // Query objects are created lazily. An id of 0 means generation failed, and the light is
        // skipped.
        if (q.id == 0) q.id = GL15.glGenQueries();
        if (q.id == 0) continue;
        // A degenerate cone issues no query, so the Query keeps its previous state.
        if (!buildHull(c)) continue;
        GL15.glBeginQuery(GL15.GL_SAMPLES_PASSED, q.id);
        hullBuffer.bind();
        hullBuffer.drawWithShader(modelView, projection, shader);
        VertexBuffer.unbind();
        GL15.glEndQuery(GL15.GL_SAMPLES_PASSED);
        q.pending = true;
        // The old result stops counting as ready until this query's answer is polled.
        q.resultReady = false;
        q.issuedFrame = frame;
        q.ax = candOx[c];
        q.ay = candOy[c];
        q.az = candOz[c];
      }
    } finally {
      RenderSystem.colorMask(true, true, true, true);
      RenderSystem.depthMask(true);
      RenderSystem.depthFunc(GL11.GL_LEQUAL);
      if (cullWasOn)
        RenderSystem.enableCull();
      RenderSystem.disableBlend();
      if (scissorWasOn)
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
    }
  }

  /**
   * Build the cone's hull in {@link #hullBuffer}: triangles from the apex and
   * from the cap centre to a padded rim of {@link #RIM_POINTS} points at the
   * far cap, in camera-relative positions.
   *
   * @return false if the cone is degenerate (no range, too wide an opening,
   *         or no perpendicular basis).
   **/
  private static boolean buildHull(int c) {
    float ax = candApexX[c], ay = candApexY[c], az = candApexZ[c];
    float dx = candDirX[c], dy = candDirY[c], dz = candDirZ[c];
    float far = candFar[c], cosC = candCos[c];
    // Rejects an opening near 90°. At cosC = 0.05 the rim radius would be about 20 × far.
    if (far <= 0f || cosC <= 0.05f)
      return false;
    // Basis (u, v) perpendicular to the direction.
    float ux, uy, uz;
    // For a near-vertical direction, (-dz, 0, dx) gets short, so the other perpendicular (0, dz,
    // -dy) is used. Its length is at least |dy| > 0.99.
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
    if (ul < 1e-6f)
      return false;
    ux /= ul;
    uy /= ul;
    uz /= ul;
    // v = d × u is unit length because d and u are unit and perpendicular.
    float vx = dy * uz - dz * uy;
    float vy = dz * ux - dx * uz;
    float vz = dx * uy - dy * ux;
    // Rim radius example: cosC = 0.9 gives tan ≈ 0.484. With far = 20, rim ≈ 20 × 0.484 × 1.06 ≈
    // 10.3.
    float tan = (float) Math.sqrt(Math.max(0f, 1f - cosC * cosC)) / cosC;
    float rim = far * tan * RIM_PAD;
    float cx = ax + dx * far, cy = ay + dy * far, cz = az + dz * far;
    BufferBuilder bb = Tesselator.getInstance().begin(
        VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION);
    for (int k = 0; k < RIM_POINTS; k++) {
      int k2 = (k + 1) % RIM_POINTS;
      float r0c = rim * RIM_COS[k], r0s = rim * RIM_SIN[k];
      float r1c = rim * RIM_COS[k2], r1s = rim * RIM_SIN[k2];
      float p0x = cx + ux * r0c + vx * r0s, p0y = cy + uy * r0c + vy * r0s, p0z = cz + uz * r0c + vz * r0s;
      float p1x = cx + ux * r1c + vx * r1s, p1y = cy + uy * r1c + vy * r1s, p1z = cz + uz * r1c + vz * r1s;
      // Each rim segment adds one side triangle from the apex and one cap triangle from the cap
      // centre, wound the other way. Face culling is off during the draw anyway.
      bb.addVertex(ax, ay, az);
      bb.addVertex(p0x, p0y, p0z);
      bb.addVertex(p1x, p1y, p1z);
      bb.addVertex(cx, cy, cz);
      bb.addVertex(p1x, p1y, p1z);
      bb.addVertex(p0x, p0y, p0z);
    }
    MeshData mesh = bb.buildOrThrow();
    if (hullBuffer == null)
      hullBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
    hullBuffer.bind();
    hullBuffer.upload(mesh);
    VertexBuffer.unbind();
    return true;
  }

  /**
   * Is the camera (at the origin) inside the padded cone? Such a cone is
   * never culled by a query.
   **/
  private static boolean cameraInsideCone(float ax, float ay, float az,
      float dx, float dy, float dz, float far, float cosC) {
    if (far <= 0f) return false;

    // Close to the apex always counts as inside.
    double apexDist = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
    if (apexDist < APEX_NEAR_GUARD)
      return true;
    // Axial and radial distance must both be within their padded limits.
    double t = -((double) ax * dx + (double) ay * dy + (double) az * dz);
    if (t < -CAM_INSIDE_PAD || t > far + CAM_INSIDE_PAD) return false;
    double px = -ax - t * dx, py = -ay - t * dy, pz = -az - t * dz;
    double r = Math.sqrt(px * px + py * py + pz * pz);
    // The cosine is clamped so a near-90° opening cannot divide by zero.
    double tanC = Math.sqrt(Math.max(0.0, 1.0 - (double) cosC * cosC)) / Math.max(cosC, 0.001);
    // The allowed radius grows along the axis as t × tan plus the pad.
    return r <= t * tanC + CAM_INSIDE_PAD;
  }

  /**
   * Conservative cone test against the six frustum planes: reject only when
   * the light volume is fully behind one plane.
   **/
  private static boolean sectorInFrustum(float ax, float ay, float az,
      float dx, float dy, float dz, float far, float cosC) {
    float sinC = (float) Math.sqrt(Math.max(0.0F, 1.0F - cosC * cosC));
    for (int i = 0; i < 6; i++) {
      int b = i * 4;
      float nx = PLANES[b], ny = PLANES[b + 1], nz = PLANES[b + 2], pw = PLANES[b + 3];
      // Signed distance of the apex to the plane.
      float apexDist = nx * ax + ny * ay + nz * az + pw;
      // Largest dot of the plane normal with any direction inside the cone:
      // 1 if the normal lies inside the opening, else the nearest rim direction.
      float m = nx * dx + ny * dy + nz * dz;
      float maxDot;
      if (m >= cosC)
        maxDot = 1.0f;
      else
        maxDot = m * cosC + (float) Math.sqrt(Math.max(0.0F, 1.0F - m * m)) * sinC;
      // When no cone direction points toward the plane, the apex is the farthest point. The -0.001
      // tolerance keeps cones that touch the plane.
      if (apexDist + far * Math.max(0.0F, maxDot) < -0.001F)
        return false;
    }
    return true;
  }

  /**
   * Change of world / dimension: delete all queries and reset the slot state.
   **/
  public static void onLevelChanged() {
    for (Query q : QUERIES.values())
      if (q.id != 0)
        try {
          // A failing delete is ignored so the rest of the reset still runs.
          GL15.glDeleteQueries(q.id);
        } catch (Throwable ignored) {
        }
    QUERIES.clear();
    computedFrame = -1;
    count = 0;
    candCount = 0;
    for (int s = 0; s < MAX; s++) {
      visible[s] = true;
      slotIdentity[s] = SLOT_FREE;
      slotOwnerPrev[s] = SLOT_FREE;
    }
  }
}
