package melvelio.mods.geneticscompoundvedition.gene.behavior

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.block.WebDefenseBlock
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.event.ServerChatEvent

object OtherGenes {
    private const val EMERALD_HEART_KEY = "geneticscompoundvedition_emerald_heart_last_use"
    private const val EMERALD_HEART_COOLDOWN_TICKS = 20L * 60 * 5

    /**
     * Wall climbing: moving into a wall climbs it, sneaking holds on, and sneaking under a
     * ceiling clings to it. Runs on both sides, as the client moves its own player.
     */
    fun handleWallClimbing(player: Player) {
        if (!GenesData.hasGene(player, ModGenes.WALL_CLIMBING)) return
        val motion = player.deltaMovement
        when {
            shouldClingToCeiling(player) -> player.setDeltaMovement(motion.x, 0.0, motion.z)
            player.horizontalCollision -> player.setDeltaMovement(motion.x, if (player.isShiftKeyDown) 0.0 else 0.2, motion.z)
            else -> return
        }
        player.resetFallDistance()
    }

    /** A sneaking wall climber in the air with a block right above its head hangs from it. */
    @JvmStatic
    fun shouldClingToCeiling(entity: LivingEntity): Boolean {
        if (!entity.isShiftKeyDown || entity.onGround() || !GenesData.hasGene(entity, ModGenes.WALL_CLIMBING)) return false
        val above = BlockPos.containing(entity.x, entity.boundingBox.maxY + 0.1, entity.z)
        return !entity.level().getBlockState(above).isAir
    }

    /** Web walkers are not slowed by cobwebs or Web Defense webs. */
    @JvmStatic
    fun shouldNegateSlownessFromBlock(entity: Entity, state: BlockState): Boolean =
        entity is LivingEntity && (state.`is`(Blocks.COBWEB) || state.block is WebDefenseBlock) &&
            GenesData.hasGene(entity, ModGenes.WEB_WALKER)

    /** Emerald heart: chatting gives an emerald, at most once per 5 minutes. */
    fun handleEmeraldHeart(event: ServerChatEvent) {
        val player = event.player
        if (!GenesData.hasGene(player, ModGenes.EMERALD_HEART)) return
        val now = player.level().gameTime
        val tag = player.persistentData
        if (tag.contains(EMERALD_HEART_KEY) && now - tag.getLong(EMERALD_HEART_KEY) < EMERALD_HEART_COOLDOWN_TICKS) return
        tag.putLong(EMERALD_HEART_KEY, now)
        val emerald = ItemStack(Items.EMERALD)
        if (!player.addItem(emerald)) player.drop(emerald, false)
    }
}
