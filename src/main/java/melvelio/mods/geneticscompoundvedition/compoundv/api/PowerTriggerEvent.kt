package melvelio.mods.geneticscompoundvedition.compoundv.api

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block

/**
 * Passive and interactive trigger events that a power can react to.
 */
sealed class PowerTriggerEvent {
    /**
     * Player takes damage from any source.
     */
    data class TakeDamage(val source: DamageSource, val amount: Float) : PowerTriggerEvent()

    /**
     * Player deals damage to an entity.
     */
    data class DealDamage(val target: Entity, val amount: Float) : PowerTriggerEvent()

    /**
     * Player kills an entity.
     */
    data class KillEntity(val entity: Entity) : PowerTriggerEvent()

    /**
     * Player breaks a block.
     */
    data class BlockBreak(val block: Block, val pos: BlockPos) : PowerTriggerEvent()

    /**
     * Player jumps.
     */
    data class Jump(val onGround: Boolean) : PowerTriggerEvent()

    /**
     * Player sprints for a duration.
     */
    data class Sprint(val sprintTime: Long) : PowerTriggerEvent()

    /**
     * Player uses an item.
     */
    data class UseItem(val itemStack: ItemStack) : PowerTriggerEvent()

    /**
     * Player enters water.
     */
    object EnterWater : PowerTriggerEvent()

    /**
     * Player enters lava.
     */
    object EnterLava : PowerTriggerEvent()

    /**
     * Player dies.
     */
    data class Death(val source: DamageSource) : PowerTriggerEvent()

    /**
     * Player changes dimensions.
     */
    data class ChangeDimension(
        val fromDimension: ResourceKey<Level>,
        val toDimension: ResourceKey<Level>
    ) : PowerTriggerEvent()

    /**
     * Player respawns.
     */
    object Respawn : PowerTriggerEvent()
}
