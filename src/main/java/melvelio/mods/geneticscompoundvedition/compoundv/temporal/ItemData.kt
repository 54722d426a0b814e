/*
 * Bundles an item stack with a position, an NBT tag and the UUID given as originalUUID.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.temporal

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3
import java.util.UUID

data class ItemData(
    val itemStack: ItemStack,
    val pos: Vec3,
    val nbt: CompoundTag,
    val originalUUID: UUID
)
