package melvelio.mods.geneticscompoundvedition.block.base

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.world.MenuProvider
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.common.capabilities.Capability
import net.minecraftforge.common.capabilities.ForgeCapabilities
import net.minecraftforge.common.util.LazyOptional
import net.minecraftforge.energy.EnergyStorage
import net.minecraftforge.items.IItemHandler
import net.minecraftforge.items.IItemHandlerModifiable
import net.minecraftforge.items.wrapper.InvWrapper
import net.minecraftforge.items.wrapper.RangedWrapper

/**
 * A powered machine. While hasRecipe() holds and enough energy is stored, each tick spends
 * baseEnergyCostPerTick and advances the progress by one, both times (1 + overclockers); at
 * maxProgress craftItem() runs. Energy arrives through the energy capability at most
 * energyTransferRate per call. By convention slot 0 is the main input, slot 1 the output and
 * slot 2 the overclockers. Subclass fields are set after this constructor, so everything built
 * from them here is lazy.
 */
abstract class ProcessingMachineEntity(type: BlockEntityType<*>, pos: BlockPos, state: BlockState) : BlockEntity(type, pos, state), MenuProvider {
    abstract val baseEnergyCostPerTick: IntSupplier
    abstract val maxEnergy: Int
    abstract val energyTransferRate: Int
    abstract val container: ImprovedSimpleContainer

    /** Energy taken in and given out per call; a machine only takes, a generator only gives. */
    protected open val energyReceiveRate: Int get() = energyTransferRate
    protected open val energyExtractRate: Int get() = 0
    protected open val overclockSlotIndex: Int get() = OVERCLOCK_SLOT
    protected open val outputSlotIndex: Int get() = OUTPUT_SLOT

    val energyStorage: MachineEnergyStorage by lazy { MachineEnergyStorage() }
    open val containerData: ContainerData by lazy { CraftingContainerData(energyStorage, { maxProgress }, { currentProgress }) }
    open val itemHandler: IItemHandlerModifiable by lazy { InvWrapper(container) }
    open val inputHandler: RangedWrapper by lazy { RangedWrapper(itemHandler, INPUT_SLOT, OUTPUT_SLOT) }
    open val outputHandler: RangedWrapper by lazy { RangedWrapper(itemHandler, OUTPUT_SLOT, OUTPUT_SLOT + 1) }

    var currentProgress: Int = 0
    // Set both as a property and through setMaxProgress(n); the setter keeps its own JVM name.
    @set:JvmName("assignMaxProgress")
    var maxProgress: Int = DEFAULT_MAX_PROGRESS

    fun setMaxProgress(value: Int) {
        maxProgress = value
    }

    /** Overclockers in the overclock slot; another item there counts as none. */
    val amountOfOverclocks: Int
        get() = container.getItem(overclockSlotIndex).let { if (it.`is`(ModItems.OVERCLOCKER.get())) it.count else 0 }

    protected abstract fun hasRecipe(): Boolean
    protected abstract fun craftItem()

    open fun serverTick() {
        if (!hasRecipe()) {
            if (currentProgress != 0) {
                currentProgress = 0
                setChanged()
            }
            return
        }
        val speed = 1 + amountOfOverclocks
        val cost = baseEnergyCostPerTick.asInt * speed
        if (energyStorage.energyStored < cost) return
        energyStorage.addEnergy(-cost)
        currentProgress += speed
        if (currentProgress >= maxProgress) {
            currentProgress = 0
            craftItem()
        }
        setChanged()
    }

    /** Whether the whole stack fits into the output slot. */
    fun outputSlotHasRoom(stack: ItemStack): Boolean {
        val output = container.getItem(outputSlotIndex)
        return output.isEmpty || (ItemStack.isSameItemSameTags(output, stack) && output.count + stack.count <= output.maxStackSize)
    }

    /** Puts the stack into the output slot (check outputSlotHasRoom first). */
    protected fun addToOutput(stack: ItemStack) {
        val output = container.getItem(outputSlotIndex)
        if (output.isEmpty) container.setItem(outputSlotIndex, stack.copy()) else output.grow(stack.count)
        container.setChanged()
    }

    /** Automation sees the output from below and the input from every other side. */
    open fun getItemHandler(direction: Direction?): IItemHandler? = if (direction == Direction.DOWN) outputHandler else inputHandler

    override fun <T> getCapability(cap: Capability<T>, side: Direction?): LazyOptional<T> = when (cap) {
        ForgeCapabilities.ENERGY -> LazyOptional.of { energyStorage }.cast()
        ForgeCapabilities.ITEM_HANDLER -> getItemHandler(side)?.let { handler -> LazyOptional.of { handler }.cast<T>() } ?: LazyOptional.empty()
        else -> super.getCapability(cap, side)
    }

    override fun getDisplayName(): Component = blockState.block.name

    override fun m_183515_(tag: CompoundTag) {
        super.m_183515_(tag)
        val items = ListTag()
        for (slot in 0 until container.containerSize) {
            val stack = container.getItem(slot)
            if (!stack.isEmpty) items.add(stack.save(CompoundTag()).also { it.putByte("Slot", slot.toByte()) })
        }
        tag.put("Inventory", items)
        tag.putInt("Energy", energyStorage.energyStored)
        tag.putInt("Progress", currentProgress)
        tag.putInt("MaxProgress", maxProgress)
    }

    override fun m_142466_(tag: CompoundTag) {
        super.m_142466_(tag)
        container.clearContent()
        val items = tag.getList("Inventory", Tag.TAG_COMPOUND.toInt())
        for (i in 0 until items.size) items.getCompound(i).let { container.setItem(it.getByte("Slot").toInt(), ItemStack.of(it)) }
        energyStorage.setEnergy(tag.getInt("Energy"))
        // Read after the items, since a container change may restart the progress.
        currentProgress = tag.getInt("Progress")
        if (tag.contains("MaxProgress")) maxProgress = tag.getInt("MaxProgress")
    }

    inner class MachineEnergyStorage : EnergyStorage(maxEnergy, energyReceiveRate, energyExtractRate) {
        override fun receiveEnergy(maxReceive: Int, simulate: Boolean): Int = super.receiveEnergy(maxReceive, simulate).also { if (it > 0 && !simulate) setChanged() }

        override fun extractEnergy(maxExtract: Int, simulate: Boolean): Int = super.extractEnergy(maxExtract, simulate).also { if (it > 0 && !simulate) setChanged() }

        /** The machine's own use or production, not limited by the transfer rates. */
        fun addEnergy(amount: Int) {
            setEnergy(energy + amount)
        }

        fun setEnergy(value: Int) {
            energy = value.coerceIn(0, capacity)
            setChanged()
        }
    }

    companion object {
        const val INPUT_SLOT = 0
        const val OUTPUT_SLOT = 1
        const val OVERCLOCK_SLOT = 2
        const val DEFAULT_MAX_PROGRESS = 200
    }
}
