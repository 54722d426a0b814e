/*
 * Machine that takes a syringe holding contaminated blood from the input slot and, for each
 * finished craft, puts one clean copy in the output slot, through the hasRecipe and craftItem flow
 * of InputOutputMachineEntity.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.InputOutputMachineEntity
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.menu.blood_purifier.BloodPurifierMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

/** A syringe of contaminated blood comes out clean. */
class BloodPurifierBlockEntity(pos: BlockPos, blockState: BlockState) : InputOutputMachineEntity(ModBlockEntityTypes.BLOOD_PURIFIER.get(), pos, blockState) {
    /**
     * At 20 per tick over the default 200 progress, one syringe costs about 4,000 energy;
     * overclockers shorten the time but not the total.
     */
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 20 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256

    override fun isInput(stack: ItemStack): Boolean =
        SyringeItem.isSyringe(stack) && SyringeItem.hasBlood(stack) && SyringeItem.isContaminated(stack)

    /**
     * The copy keeps the syringe's other data, and its count of 1 matches the single input item
     * that craftItem removes.
     */
    override fun result(input: ItemStack): ItemStack = input.copyWithCount(1).also { SyringeItem.setContaminated(it, false) }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        BloodPurifierMenu(containerId, playerInventory, container, containerData)
}
