package melvelio.mods.geneticscompoundvedition.attachment

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * Items put aside for a player, kept under PlayerPersisted so they survive the player's death.
 */
object KeptInventory {
    private const val NBT_KEY = "geneticscompoundvedition_kept_inventory"

    fun getSavedInventory(player: Player): List<ItemStack> {
        val list = player.persistentData.getCompound("PlayerPersisted").getList(NBT_KEY, Tag.TAG_COMPOUND.toInt())
        return List(list.size) { ItemStack.of(list.getCompound(it)) }
    }

    /** Replaces the saved items with these; empty stacks are left out. */
    fun saveInventory(player: Player, items: MutableList<ItemStack>) {
        val list = ListTag()
        items.filterNot { it.isEmpty }.forEach { list.add(it.save(CompoundTag())) }
        val persisted = player.persistentData.getCompound("PlayerPersisted")
        persisted.put(NBT_KEY, list)
        player.persistentData.put("PlayerPersisted", persisted)
    }

    fun clearSavedInventory(player: Player) {
        player.persistentData.getCompound("PlayerPersisted").remove(NBT_KEY)
    }
}
