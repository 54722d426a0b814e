/*
 * Turns a cell carrying entity DNA into a spawned creature and puts a new, plain cell in the
 * output. hasRecipe checks the input slot and that the output has room. craftItem then spawns
 * either a player clone or an ordinary entity from the cell's data, and swaps one input cell for a
 * fresh one. Both methods read the same input slot through itemHandler. craftItem does not recheck
 * the blacklist or the output room, so it relies on hasRecipe having passed first.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier

import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.menu.cloning_machine.CloningMachineMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState

class CloningMachineBlockEntity(
    pos: BlockPos,
    blockState: BlockState
) : ProcessingMachineEntity(ModBlockEntityTypes.CLONING_MACHINE.get(), pos, blockState) {

    /**
     * A fixed base cost of 100 per tick means a full 100000 store covers 1000 ticks at that base
     * cost.
     */
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 100 }
    override val maxEnergy: Int = 100000
    override val energyTransferRate: Int = 1000

    /**
     * This is a three-slot container with per-slot rules: the input takes only a cell that holds
     * an entity, the output accepts anything, and the overclock slot takes only overclockers. Any
     * other index is refused.
     */
    override val container: ImprovedSimpleContainer = object : ImprovedSimpleContainer(this, 3) {
        override fun m_7013_(slot: Int, stack: ItemStack): Boolean {
            return when (slot) {
                INPUT_SLOT -> stack.m_150930_(ModItems.CELL.get()) && EntityDnaItem.hasEntity(stack)
                OUTPUT_SLOT -> true
                OVERCLOCK_SLOT -> stack.m_150930_(ModItems.OVERCLOCKER.get())
                else -> false
            }
        }
    }

    /**
     * Player cells skip the entity-type lookup and the blacklist. Other cells fail if their type
     * cannot be resolved or is blacklisted. In both cases a one-cell stack must still fit in the
     * output slot.
     */
    protected override fun hasRecipe(): Boolean {
        val inputStack = itemHandler.getStackInSlot(INPUT_SLOT)

        if (!inputStack.m_150930_(ModItems.CELL.get())) return false
        if (!EntityDnaItem.hasEntity(inputStack)) return false

        val isPlayerCell = ItemNbtUtil.isPlayerOrganic(inputStack)

        if (!isPlayerCell) {
            val entityType = EntityDnaItem.getEntityType(inputStack)
                ?: return false

            if (isBlacklisted(entityType)) {
                return false
            }
        }

        val outputStack = ItemStack(ModItems.CELL.get(), 1)
        return outputSlotHasRoom(outputStack)
    }

    protected override fun craftItem() {
        val inputStack = itemHandler.getStackInSlot(INPUT_SLOT)
        val isPlayerCell = ItemNbtUtil.isPlayerOrganic(inputStack)

        // Spawn the cloned entity
        if (isPlayerCell) {
            spawnPlayerClone(inputStack)
        } else {
            // If a non-player cell's type cannot be read, this returns before extracting or
            // inserting anything, so the input cell stays in place.
            val entityType = EntityDnaItem.getEntityType(inputStack)
                ?: return
            spawnClonedEntity(entityType, inputStack)
        }

        // Consume input and produce a Cell
        val outputStack = ItemStack(ModItems.CELL.get(), 1)
        // Only one cell is taken, even when the input slot holds a larger stack. The output gets a
        // newly built cell, not the source stack with its data.
        itemHandler.extractItem(INPUT_SLOT, 1, false)
        itemHandler.insertItem(OUTPUT_SLOT, outputStack, false)
    }

    private fun spawnPlayerClone(sourceStack: ItemStack) {
        // Spawning is skipped when the level is absent or f_46443_ is set. craftItem still
        // consumes the input after this returns.
        val currentLevel = f_58857_ ?: return
        if (currentLevel.f_46443_) return

        val playerUuid = ItemNbtUtil.getUuid(sourceStack, ItemNbtUtil.KEY_SPECIFIC_ENTITY_UUID)
            ?: return

        // Calculate friendly chance: 40% base, minus 5% per overclocker
        val overclockCount = amountOfOverclocks.coerceIn(0, 4)
        // overclockCount is clamped to 0–4, so the chance runs from 40 down to 20. For example, 2
        // overclockers give 30, and a roll from m_188503_(100) below 30 makes the clone friendly.
        val friendlyChance = 40 - (overclockCount * 5)
        val isFriendly = currentLevel.f_46441_.m_188503_(100) < friendlyChance

        val clone = PlayerCloneEntity(currentLevel, playerUuid, isFriendly)
        // The clone is placed at offsets 0.5, 2.0, 0.5 from m_58899_(). The particles, the sound
        // and ordinary clones all use this same point.
        clone.m_7678_(m_58899_().m_123341_() + 0.5, m_58899_().m_123342_() + 2.0, m_58899_().m_123343_() + 0.5, 0f, 0f)

        currentLevel.m_7967_(clone)

        // Particles and sound are sent only on a ServerLevel, but the clone has already been added
        // either way.
        if (currentLevel is ServerLevel) {
            currentLevel.m_8767_(ParticleTypes.f_123759_, m_58899_().m_123341_() + 0.5, m_58899_().m_123342_() + 2.0, m_58899_().m_123343_() + 0.5, 20, 0.3, 0.3, 0.3, 0.05)
            currentLevel.m_6263_(null, m_58899_().m_123341_() + 0.5, m_58899_().m_123342_() + 2.0, m_58899_().m_123343_() + 0.5, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0f, 1.0f)
        }
    }

    private fun spawnClonedEntity(entityType: EntityType<*>, sourceStack: ItemStack) {
        val currentLevel = f_58857_ ?: return
        if (currentLevel.f_46443_) return

        // A null from m_20615_ aborts silently, while craftItem still consumes the cell.
        val entity = entityType.m_20615_(currentLevel) ?: return

        // Apply saved NBT data to the cloned entity if applicable
        if (entity is Mob) {
            // Saved data is applied only to Mob instances, and only when the item tag contains an
            // EntityData compound. Any other entity spawns without it.
            val itemTag = sourceStack.m_41783_()
            if (itemTag != null && itemTag.m_128441_("EntityData")) {
                val entityData = itemTag.m_128469_("EntityData")
                entity.m_7378_(entityData)
            }
        }

        entity.m_7678_(m_58899_().m_123341_() + 0.5, m_58899_().m_123342_() + 2.0, m_58899_().m_123343_() + 0.5, 0f, 0f)
        currentLevel.m_7967_(entity)
    }

    /**
     * The list is rebuilt on every call. Only hasRecipe uses it, and only for non-player cells.
     */
    private fun isBlacklisted(entityType: EntityType<*>): Boolean {
        // Entity types that cannot be cloned
        val blacklist = listOf(
            EntityType.f_20565_,
            EntityType.f_20496_,
            EntityType.f_217015_
        )
        return blacklist.contains(entityType)
    }

    override fun m_7208_(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu {
        // The menu receives this block entity's own container and containerData.
        return CloningMachineMenu(containerId, playerInventory, container, containerData)
    }
}
