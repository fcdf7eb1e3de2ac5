package com.zenvovan.flashlight.entity;

import com.zenvovan.flashlight.client.Flashlight;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A flashlight placed in the world. It carries a synced beam mode, brightness multiplier, light colour and rainbow
 * flag, and exposes its beam as a light source ({@link #lightOrigin()} / {@link #lightDir()}).
 */
public class PlacedFlashlightEntity extends Entity {

	/**
	 * Mode passes through Flashlight.clampMode on both write and read, so a value loaded from save
	 * data or set directly can never surface unclamped.
	 */
	private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(PlacedFlashlightEntity.class, EntityDataSerializers.INT);
	/** Synced lamp brightness multiplier; default 1 = unchanged. */
	private static final EntityDataAccessor<Float> DATA_LAMP_MUL = SynchedEntityData.defineId(PlacedFlashlightEntity.class, EntityDataSerializers.FLOAT);
	/** Synced light colour; {@link #COLOR_DEFAULT} = uncoloured. */
	private static final EntityDataAccessor<Integer> DATA_LIGHT_COLOR = SynchedEntityData.defineId(PlacedFlashlightEntity.class, EntityDataSerializers.INT);
	/**
	 * Every packed 0xRRGGBB value lies in 0..0xFFFFFF, so -1 can never be mistaken for a real
	 * colour.
	 */
	public static final int COLOR_DEFAULT = -1; // uncoloured sentinel
	/** Synced rainbow flag (lamp with every colour). */
	private static final EntityDataAccessor<Boolean> DATA_RAINBOW = SynchedEntityData.defineId(PlacedFlashlightEntity.class, EntityDataSerializers.BOOLEAN);

	public PlacedFlashlightEntity(EntityType<? extends PlacedFlashlightEntity> type, Level level) {
		super(type, level);
		// No block collision when the entity moves, so it stays where it was placed.
		this.noPhysics = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_MODE, 0);
		builder.define(DATA_LAMP_MUL, 1.0f);
		builder.define(DATA_LIGHT_COLOR, COLOR_DEFAULT);
		builder.define(DATA_RAINBOW, false);
	}

	public int getMode() {
		return Flashlight.clampMode(entityData.get(DATA_MODE));
	}

	public void setMode(int mode) {
		entityData.set(DATA_MODE, Flashlight.clampMode(mode));
	}

	/** Lamp brightness multiplier; 1 when the stored value is non-finite or not positive. */
	public float getLampMul() {
		float mul = entityData.get(DATA_LAMP_MUL);
		// The check is repeated on read, so addAdditionalSaveData always writes a finite, positive
		// multiplier.
		return Float.isFinite(mul) && mul > 0f ? mul : 1f;
	}

	public void setLampMul(float mul) {
		// Values below 1 are kept; only non-finite or non-positive values fall back to 1.
		entityData.set(DATA_LAMP_MUL, Float.isFinite(mul) && mul > 0f ? mul : 1f);
	}

	/** The light colour (packed {@code 0xRRGGBB}), or {@link #COLOR_DEFAULT}. */
	public int getLightColor() {
		return entityData.get(DATA_LIGHT_COLOR);
	}

	public void setLightColor(int packedRgb) {
		// Not masked or validated: any int is stored, including COLOR_DEFAULT.
		entityData.set(DATA_LIGHT_COLOR, packedRgb);
	}

	/** True when the lamp has every colour. */
	public boolean isRainbow() {
		return entityData.get(DATA_RAINBOW);
	}

	public void setRainbow(boolean rainbow) {
		entityData.set(DATA_RAINBOW, rainbow);
	}

	/** The beam's emitter position — the entity origin. */
	public Vec3 lightOrigin() {
		return this.position();
	}

	/** The beam's direction — the entity's facing. */
	public Vec3 lightDir() {
		// Normalized so callers can treat the direction as unit length.
		return this.getViewVector(1f).normalize();
	}

	@Override
	public boolean isPickable() {
		// Targetable by the crosshair until removed.
		return !this.isRemoved();
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// A missing key keeps the defineSynchedData default. Loaded values go through the setters,
		// so the mode clamp and the multiplier fallback apply to save data too.
		if (tag.contains("Mode")) setMode(tag.getInt("Mode"));
		if (tag.contains("LampMul")) setLampMul(tag.getFloat("LampMul"));
		if (tag.contains("LightColor")) setLightColor(tag.getInt("LightColor"));
		if (tag.contains("Rainbow")) setRainbow(tag.getBoolean("Rainbow"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("Mode", getMode());
		tag.putFloat("LampMul", getLampMul());
		tag.putInt("LightColor", getLightColor());
		tag.putBoolean("Rainbow", isRainbow());
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	public boolean shouldBeSaved() {
		return true; // persisted with the world
	}
}
