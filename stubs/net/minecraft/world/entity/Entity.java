// Stand-in for Minecraft's Entity (net.minecraft.world.entity): position, rotation, walking and sprinting, box, synced data,
// save/load (position, rotation, UUID, NeoForge persistent data, then the subclass's data) and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final int id = nextId++;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float walkDist;
    public float walkDistO;
    public int tickCount;
    public boolean noPhysics;
    private boolean sprinting;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Moves along the ground by the delta: walkDist grows by 0.6 of the horizontal distance. */
    public void move(Vec3 delta) {
        // No collision check here, so the entity passes through blocks, unlike Minecraft's move,
        // which also takes a MoverType and stops at collisions.
        setPos(position.add(delta));
        walkDist += (float) Math.sqrt(delta.x * delta.x + delta.z * delta.z) * 0.6F;
    }

    /** Places the entity and sets its rotation, with no interpolation from the old spot. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = this.yRot;
        xRotO = this.xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90f, 90f);
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0f ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0f);
    }

    /**
     * Always 0.85 of the type's height in this stub; Minecraft takes the eye height from the
     * entity's dimensions, so a standing player's is 1.62 rather than 0.85 × 1.8.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85f;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, position.x);
        double y = Mth.lerp(partialTick, yo, position.y) + getEyeHeight();
        double z = Mth.lerp(partialTick, zo, position.z);
        return new Vec3(x, y, z);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    protected AABB makeBoundingBox() {
        double hw = getBbWidth() / 2.0;
        return new AABB(position.x - hw, position.y, position.z - hw, position.x + hw, position.y + getBbHeight(), position.z + hw);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    // ---- state ----

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        // Fixed false in this stub; Minecraft reads the shift flag from the entity's synced data.
        return false;
    }

    public boolean isInvisible() {
        // Fixed false in this stub; Minecraft reads the invisible flag from the entity's synced
        // data.
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean shouldBeSaved() {
        return !isRemoved();
    }

    public void sendSystemMessage(Component message) {
    }

    /** One game tick: remembers the previous position and rotation. */
    public void tick() {
        // Only the previous position, rotation and walk distance are kept here; Minecraft's tick
        // also runs baseTick, which handles fire, fluids, portals and more.
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
        walkDistO = walkDist;
        tickCount++;
    }

    // ---- removal ----

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }

    // ---- save / load ----

    /** NeoForge: data that mods keep on the entity, saved with it under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, rotation, UUID and NeoForge data are written here; Minecraft also saves
        // motion, fall distance, fire, air and other flags.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x));
        pos.add(DoubleTag.valueOf(position.y));
        pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        double x = pos.size() == 3 ? ((DoubleTag) pos.get(0)).getAsDouble() : 0;
        double y = pos.size() == 3 ? ((DoubleTag) pos.get(1)).getAsDouble() : 0;
        double z = pos.size() == 3 ? ((DoubleTag) pos.get(2)).getAsDouble() : 0;
        float yr = rot.size() == 2 ? ((FloatTag) rot.get(0)).getAsFloat() : 0;
        float xr = rot.size() == 2 ? ((FloatTag) rot.get(1)).getAsFloat() : 0;
        moveTo(x, y, z, yr, xr);
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX())
                + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }
}
