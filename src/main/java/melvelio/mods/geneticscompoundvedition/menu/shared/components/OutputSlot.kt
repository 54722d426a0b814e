/*
 * A Slot whose m_5857_ check returns false for every stack, whatever the container holds, unlike
 * FilteredSlot, which asks a validator.
 */
package melvelio.mods.geneticscompoundvedition.menu.shared.components

import net.minecraft.world.Container
import net.minecraft.world.inventory.Slot
import net.minecraft.world.item.ItemStack

class OutputSlot(container: Container, slot: Int, x: Int, y: Int) : Slot(container, slot, x, y) {
    override fun m_5857_(stack: ItemStack): Boolean {
        return false
    }
}
