package melvelio.mods.geneticscompoundvedition.entity.goals

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal

/**
 * Target goal that only runs while the mob has the FRENZIED gene.
 */
class FrenzyTargetGoal<T : LivingEntity>(
    goalOwner: Mob,
    targetClass: Class<T>
) : NearestAttackableTargetGoal<T>(goalOwner, targetClass, true) {

    /**
     * Targets are searched for only while the mob carries FRENZIED.
     */
    override fun m_8036_(): Boolean {
        return super.m_8036_() && GenesData.hasGene(f_26135_, ModGenes.FRENZIED)
    }

    /**
     * The gene is checked before the inherited checks, so removing it ends targeting on the next
     * call.
     */
    override fun m_8045_(): Boolean {
        // Stop if mob no longer has FRENZIED gene
        if (!GenesData.hasGene(f_26135_, ModGenes.FRENZIED)) {
            this.m_8041_()
            return false
        }
        return super.m_8045_()
    }
}
