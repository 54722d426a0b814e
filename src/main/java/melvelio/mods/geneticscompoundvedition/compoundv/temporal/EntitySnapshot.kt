/*
 * Holds an entity's type, UUID, position, rotation pair and NBT tag, plus a freeze flag that
 * defaults to true.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.Vec3
import java.util.UUID

data class EntitySnapshot(
    val entityType: EntityType<*>,
    val uuid: UUID,
    val pos: Vec3,
    val rotation: Pair<Float, Float>,
    val nbt: CompoundTag,
    val shouldFreeze: Boolean = true
)
