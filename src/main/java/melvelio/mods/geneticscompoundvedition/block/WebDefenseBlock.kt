/*
 * Copies its base properties from Blocks.f_50033_ and adds a timed, gene-aware slowdown. Placement
 * schedules a tick on this block after the delay in ServerConfig, and that tick clears the
 * position, so each web removes itself. Contact runs through m_7892_, which exempts living
 * entities holding either gene and otherwise passes a fixed multiplier to m_7601_.
 */
package melvelio.mods.geneticscompoundvedition.block

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3

class WebDefenseBlock : Block(
    BlockBehaviour.Properties.m_60926_(Blocks.f_50033_)
) {
    // Schedules the block's removal after the configured duration.
    override fun m_6807_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        oldState: BlockState,
        movedByPiston: Boolean
    ) {
        // The duration is read from ServerConfig on each placement, so a changed value only
        // affects webs placed afterwards.
        level.m_186460_(pos, this, ServerConfig.CONFIG.webDefenseDuration.get())
    }

    // Removes the web when the scheduled tick fires.
    override fun m_213897_(
        state: BlockState,
        level: ServerLevel,
        pos: BlockPos,
        random: RandomSource
    ) {
        level.m_7471_(pos, false)
    }

    // Slows entities down like a cobweb, unless they carry the web walker or web defense gene.
    override fun m_7892_(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        entity: Entity
    ) {
        if (entity is LivingEntity) {
            val webWalker = ModGenes.getHolder(ModGenes.WEB_WALKER, level.m_9598_())
            val webDefense = ModGenes.getHolder(ModGenes.WEB_DEFENSE, level.m_9598_())
            // If either gene is unregistered, a living entity returns here without being slowed,
            // while non-living entities still fall through to the multiplier below.
            if (webWalker == null || webDefense == null) {
                ModGenes.warnMissingBasicOnce("checking web defense gene")
                return
            }
            // Having either gene is enough to skip the slowdown.
            if (GenesData.hasGene(entity, webWalker) || GenesData.hasGene(entity, webDefense)) return
        }
        // Each contact passes these factors with the state to m_7601_; x and z get 0.25 and y only
        // 0.05, so a component of 0.4 scaled by 0.25 would be 0.1.
        val motionMultiplier = Vec3(0.25, 0.05, 0.25)
        entity.m_7601_(state, motionMultiplier)
    }
}
