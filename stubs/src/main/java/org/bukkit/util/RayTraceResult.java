// Stand-in for the Paper API: the hit of a ray trace.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public final class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Block hitBlock) { this(hitPosition, hitBlock, null); }

    public RayTraceResult(Vector hitPosition, Entity hitEntity) { this(hitPosition, null, hitEntity); }

    /**
     * Records no hit block face, unlike Bukkit's result, which can carry one.
     */
    private RayTraceResult(Vector hitPosition, Block hitBlock, Entity hitEntity) {
        this.hitPosition = hitPosition.clone();
        this.hitBlock = hitBlock;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() { return hitPosition.clone(); }
    public Block getHitBlock() { return hitBlock; }
    public Entity getHitEntity() { return hitEntity; }
}
