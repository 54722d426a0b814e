package melvelio.mods.geneticscompoundvedition.compatibility.curios

import melvelio.mods.geneticscompoundvedition.attachment.KeptInventory
import melvelio.mods.geneticscompoundvedition.util.ModExtensions.isNotEmpty
import net.minecraft.world.entity.player.Player
import top.theillusivec4.curios.api.CuriosApi

/**
 * Handles saving Curios API inventory.
 *
 * Stores Curios items in the same KeptInventory attachment as other items.
 */
object KeepCurioInventory {
    /**
     * Moves all equipped Curios into the KeptInventory attachment.
     */
    fun saveCurios(player: Player) {
        // If the player has no Curios inventory, nothing is moved and the saved inventory is left
        // untouched.
        CuriosApi.getCuriosInventory(player).ifPresent { playerCuriosInventory ->
            val equippedCurios = playerCuriosInventory.equippedCurios

            // Collect all non-empty curio items
            val curioStacks = buildList {
                for (slot in 0 until equippedCurios.slots) {
                    val stack = equippedCurios.getStackInSlot(slot)
                    if (stack.isNotEmpty) {
                        // The copy is taken before extraction, so the saved list keeps its own
                        // stack apart from the slot that is then emptied.
                        add(stack.copy())
                        // Remove the item from the Curios slot
                        equippedCurios.extractItem(slot, stack.count, false)
                    }
                }
            }

            // Get existing saved inventory and append curios to it
            val existingInventory = KeptInventory.getSavedInventory(player).toMutableList()
            // Existing saved items stay first and curios follow in slot order.
            existingInventory += curioStacks

            // Clear and re-save with combined inventory
            KeptInventory.clearSavedInventory(player)
            // The saved list is cleared first and then rewritten with the combined list, so each
            // earlier item is stored once.
            KeptInventory.saveInventory(player, existingInventory)
        }
    }
}
