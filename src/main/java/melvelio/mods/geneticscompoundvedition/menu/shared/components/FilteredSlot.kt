/*
 * A Slot whose m_5857_ answer for a stack comes wholly from the validator lambda given at
 * construction, so each screen can supply its own item rule.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared.components

import net.minecraft.world.Container
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

class FilteredSlot(
    container: Container,
    slot: Int,
    x: Int,
    y: Int,
    private val validator: (ItemStack) -> Boolean,
) : Slot(container, slot, x, y) {
    override fun m_5857_(stack: ItemStack): Boolean {
        return validator(stack)
    }
}
