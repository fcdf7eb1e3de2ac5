// Stand-in for Minecraft's Camera (net.minecraft.client): eye position and rotation of the viewed entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Camera {
    private static final float THIRD_PERSON_DISTANCE = 4F;

    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Vector3f forwards = new Vector3f(0F, 0F, 1F);

    /** Places the camera at the entity's eye (or behind it when detached), looking where it looks. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        this.xRot = entity.getViewXRot(partialTick);
        this.yRot = entity.getViewYRot(partialTick);
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        forwards.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch),
                (float) (Math.cos(yaw) * Math.cos(pitch)));
        Vec3 eye = entity.getEyePosition(partialTick);
        position = detached
                ? new Vec3(eye.x - forwards.x * THIRD_PERSON_DISTANCE, eye.y - forwards.y * THIRD_PERSON_DISTANCE,
                        eye.z - forwards.z * THIRD_PERSON_DISTANCE)
                : eye;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean isDetached() {
        return detached;
    }

    /** The world-to-view rotation (camera at the origin, looking down -Z). */
    public Matrix4f rotationMatrix() {
        return new Matrix4f().rotationX((float) Math.toRadians(xRot)).rotateY((float) Math.toRadians(yRot + 180F));
    }
}
