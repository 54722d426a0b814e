package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.menu.coal_generator.CoalGeneratorMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.common.ForgeHooks
import net.minecraftforge.common.capabilities.ForgeCapabilities
import net.minecraftforge.items.wrapper.RangedWrapper

/**
 * Burns furnace fuel from its one slot into energy, ENERGY_PER_TICK for each tick of burn time,
 * and hands its energy to the machines beside it. Here the progress counts the burn time left
 * (maxProgress is the whole burn time of the current fuel); a new fuel item is lit only while
 * the storage is not full.
 */
class CoalGeneratorBlockEntity(pos: BlockPos, blockState: BlockState) : ProcessingMachineEntity(ModBlockEntityTypes.COAL_GENERATOR.get(), pos, blockState) {
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 0 }
    override val maxEnergy: Int = 50_000
    override val energyTransferRate: Int = 1_000
    override val energyReceiveRate: Int get() = 0
    override val energyExtractRate: Int get() = energyTransferRate

    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, 1) {
        override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = slot == FUEL_SLOT && burnTime(stack) > 0
    }
    override val inputHandler: RangedWrapper by lazy { RangedWrapper(itemHandler, FUEL_SLOT, FUEL_SLOT + 1) }
    override val outputHandler: RangedWrapper get() = inputHandler

    override fun serverTick() {
        if (currentProgress > 0) {
            currentProgress--
            energyStorage.addEnergy(ENERGY_PER_TICK)
        }
        if (currentProgress <= 0 && energyStorage.energyStored < energyStorage.maxEnergyStored && hasRecipe()) craftItem()
        pushEnergy()
    }

    override fun hasRecipe(): Boolean = burnTime(container.getItem(FUEL_SLOT)) > 0

    /** Lights one fuel item; a bucket of lava leaves its bucket behind. */
    override fun craftItem() {
        val fuel = container.getItem(FUEL_SLOT)
        maxProgress = burnTime(fuel)
        currentProgress = maxProgress
        val remainder = fuel.item.craftingRemainingItem
        if (fuel.count == 1 && remainder != null) container.setItem(FUEL_SLOT, ItemStack(remainder)) else container.removeItem(FUEL_SLOT, 1)
    }

    private fun pushEnergy() {
        val level = level ?: return
        // The side served first turns every tick, so the neighbours share the energy.
        for (i in Direction.values().indices) {
            if (energyStorage.energyStored <= 0) return
            val direction = Direction.values()[((level.gameTime + i) % 6).toInt()]
            val neighbour = level.getBlockEntity(blockPos.relative(direction)) ?: continue
            neighbour.getCapability(ForgeCapabilities.ENERGY, direction.opposite).ifPresent { target ->
                energyStorage.addEnergy(-target.receiveEnergy(minOf(energyStorage.energyStored, energyTransferRate), false))
            }
        }
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        CoalGeneratorMenu(containerId, playerInventory, container, containerData)

    companion object {
        const val FUEL_SLOT = 0
        const val ENERGY_PER_TICK = 40

        fun burnTime(stack: ItemStack): Int = ForgeHooks.getBurnTime(stack, null)
    }
}
