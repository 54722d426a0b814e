/*
 * Runs a machine with slot 0 as the shared top ingredient, slots 1–3 as the items brewed with it,
 * and slot 4 for an overclocker. The brewAll method finds a result for each bottom slot. The
 * hasRecipe method calls it without a random source only to see whether any result exists. The
 * craftItem method calls it again with the level's random and writes every result at once. The
 * low-temperature flag moves through the container data at index 6, the recipe input and the saved
 * tag, so the menu, the recipes and a reload all see the same value.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.block.base.container_data.CraftingContainerData
import melvelio.mods.geneticscompoundvedition.menu.incubator.IncubatorMenu
import melvelio.mods.geneticscompoundvedition.recipe.base.AbstractIncubatorRecipe
import melvelio.mods.geneticscompoundvedition.recipe.base.IncubatorRecipeInput
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.items.wrapper.RangedWrapper

/**
 * Brews like a brewing stand: every ticksPerBrew progress, each single item in the three bottom
 * slots that an incubator recipe accepts with the top ingredient (at the chosen temperature) is
 * replaced by the recipe's result, and one top ingredient is used up.
 */
open class IncubatorBlockEntity protected constructor(type: BlockEntityType<*>, pos: BlockPos, blockState: BlockState, size: Int) :
    ProcessingMachineEntity(type, pos, blockState) {
    /**
     * Five slots, 0–4. Subclasses can pass a larger size through the protected constructor, and
     * acceptsExtra filters the slots above 4.
     */
    constructor(pos: BlockPos, blockState: BlockState) : this(ModBlockEntityTypes.INCUBATOR.get(), pos, blockState, OVERCLOCK_SLOT_INDEX + 1)

    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 10 }
    override val maxEnergy: Int = 20_000
    override val energyTransferRate: Int = 256
    override val overclockSlotIndex: Int get() = OVERCLOCK_SLOT_INDEX

    /**
     * The menu sets this flag through container data index 6. The brew method reads it through
     * IncubatorRecipeInput.
     */
    var isLowTemp: Boolean = false

    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, size) {
        override fun canPlaceItem(slot: Int, stack: ItemStack): Boolean = when (slot) {
            // The top and bottom slots take any item. Recipes only filter at brew time, so an item
            // without a recipe just sits in its slot.
            TOP_SLOT_INDEX, in BOTTOM_SLOT_INDICES -> true
            OVERCLOCK_SLOT_INDEX -> stack.`is`(ModItems.OVERCLOCKER.get())
            else -> acceptsExtra(slot, stack)
        }
    }
    override val containerData: ContainerData by lazy {
        object : CraftingContainerData(energyStorage, { maxProgress }, { currentProgress }) {
            // Index 6 reads as 1 or 0. Every other index is handled by CraftingContainerData,
            // which is built from the energy storage and the progress values.
            override fun m_6413_(index: Int): Int = if (index == LOW_TEMP_INDEX) (if (isLowTemp) 1 else 0) else super.m_6413_(index)

            override fun m_8050_(index: Int, value: Int) {
                // Any nonzero write turns the flag on. The block is marked changed so the new
                // value is saved.
                if (index != LOW_TEMP_INDEX) return super.m_8050_(index, value)
                isLowTemp = value != 0
                setChanged()
            }

            // Reports 7 entries so that index 6 exists for syncing.
            override fun m_6499_(): Int = CONTAINER_DATA_SIZE
        }
    }
    // Ingredients go into the top and bottom slots; the brewed bottom slots come out from below.
    override val inputHandler: RangedWrapper by lazy { RangedWrapper(itemHandler, TOP_SLOT_INDEX, OVERCLOCK_SLOT_INDEX) }
    /**
     * RangedWrapper's upper bound is exclusive, so automation can pull only slots 1–3, never the
     * top ingredient or the overclocker. The input range, 0–3, takes both kinds of ingredient.
     */
    override val outputHandler: RangedWrapper by lazy { RangedWrapper(itemHandler, BOTTOM_SLOT_INDICES.first, OVERCLOCK_SLOT_INDEX) }

    init {
        // The progress target is fixed at ticksPerBrew (400) and is not changed anywhere in this
        // class.
        setMaxProgress(ticksPerBrew)
    }

    /**
     * Extension point for slots beyond the overclocker. The base incubator has none, so it rejects
     * everything.
     */
    protected open fun acceptsExtra(slot: Int, stack: ItemStack): Boolean = false

    /** The result of brewing this bottom item with the top one; a null random only checks for one. */
    protected open fun brew(top: ItemStack, bottom: ItemStack, level: Level, random: RandomSource?): ItemStack? {
        val input = IncubatorRecipeInput(top, bottom, isLowTemp)
        // The first matching recipe wins. An empty assembled stack counts as no result, which
        // keeps hasRecipe from reporting work that yields nothing.
        return AbstractIncubatorRecipe.getIncubatorRecipes(level.recipeManager).firstOrNull { it.matches(input, level) }
            ?.assemble(input, level.registryAccess())?.takeUnless { it.isEmpty }
    }

    private fun brewAll(random: RandomSource?): Map<Int, ItemStack> {
        val level = level ?: return emptyMap()
        val top = container.getItem(TOP_SLOT_INDEX)
        // Without a top ingredient nothing brews, even if the bottom slots are full.
        if (top.isEmpty) return emptyMap()
        return BOTTOM_SLOT_INDICES.mapNotNull { slot ->
            val bottom = container.getItem(slot)
            // Only stacks of exactly one item brew. A slot holding 2 items, or an empty slot
            // (count 0), is skipped.
            if (bottom.count != 1) null else brew(top, bottom, level, random)?.let { slot to it }
        }.toMap()
    }

    override fun hasRecipe(): Boolean = brewAll(null).isNotEmpty()

    override fun craftItem() {
        // Without a level there is nothing to brew with, so the method returns.
        val results = brewAll(level?.random ?: return)
        if (results.isEmpty()) return
        results.forEach { (slot, result) -> container.setItem(slot, result) }
        // One top item is used per craft however many slots brewed. Three bottom items brewed at
        // once still cost a single top item.
        container.removeItem(TOP_SLOT_INDEX, 1)
    }

    override fun m_183515_(tag: CompoundTag) {
        super.m_183515_(tag)
        tag.putBoolean("IsLowTemp", isLowTemp)
    }

    override fun m_142466_(tag: CompoundTag) {
        super.m_142466_(tag)
        // A tag without the key loads as false.
        isLowTemp = tag.getBoolean("IsLowTemp")
    }

    override fun createMenu(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu =
        IncubatorMenu(containerId, playerInventory, container, containerData)

    companion object {
        /** Progress one brew takes, as long as a brewing stand's. */
        val ticksPerBrew: Int = 400
        const val TOP_SLOT_INDEX = 0
        val BOTTOM_SLOT_INDICES = 1..3
        const val OVERCLOCK_SLOT_INDEX = 4
        const val LOW_TEMP_INDEX = 6
        const val CONTAINER_DATA_SIZE = 7
    }
}
