// Stand-in for net.minecraft.client.model.EntityModel (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
