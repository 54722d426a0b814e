// Stand-in for net.minecraft.world.phys.shapes.EntityCollisionContext (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;

    protected EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    // Null for the empty context.
    public Entity getEntity() { return entity; }

    public Entity m_193113_() { return getEntity(); }
}
