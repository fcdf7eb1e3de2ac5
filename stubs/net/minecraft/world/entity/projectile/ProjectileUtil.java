// Stand-in for Minecraft's ProjectileUtil (net.minecraft.world.entity.projectile): the entity a segment hits first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity (other than the shooter) in the box whose slightly grown box the segment from..to crosses, or null. */
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> p = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (p.isPresent()) {
                double d = from.distanceToSqr(p.get());
                if (d < best) {
                    best = d;
                    hit = e;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }
}
