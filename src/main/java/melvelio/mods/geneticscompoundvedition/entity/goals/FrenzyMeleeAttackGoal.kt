/*
 * Melee attack goal that runs only while the attacking mob carries the FRENZIED gene, checked
 * before it starts and on every continue check. Mobs with an attack-damage attribute use the
 * inherited attack. Mobs without one deal a fixed 3 damage plus their main-hand enchantment bonus,
 * and knockback and post-attack enchantment effects follow only if that hit lands.
 */
package melvelio.mods.geneticscompoundvedition.entity.goals

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.item.enchantment.EnchantmentHelper

class FrenzyMeleeAttackGoal(
    mob: PathfinderMob,
    speedModifier: Double,
    followingTargetEvenIfNotSeen: Boolean
) : MeleeAttackGoal(mob, speedModifier, followingTargetEvenIfNotSeen) {

    override fun m_8036_(): Boolean {
        return super.m_8036_() && GenesData.hasGene(f_25540_, ModGenes.FRENZIED)
    }

    override fun m_8045_(): Boolean {
        // Stop if mob no longer has FRENZIED gene
        if (!GenesData.hasGene(f_25540_, ModGenes.FRENZIED)) {
            // Runs the stop hook itself before reporting false, so cleanup happens as soon as the
            // gene is found missing.
            this.m_8041_()
            return false
        }
        return super.m_8045_()
    }

    override fun m_6739_(target: LivingEntity, distanceToTarget: Double) {
        // If mob has attack damage attribute, use vanilla behavior
        val hasAttribute = this.f_25540_.m_21051_(Attributes.f_22281_) != null

        // Only a non-null attribute lookup sends the hit through the inherited attack.
        if (hasAttribute) {
            // Vanilla attack logic
            super.m_6739_(target, distanceToTarget)
            return
        }

        // Custom attack for mobs without attack damage attribute
        val maxDistance = this.m_6639_(target)
        // Hits only within the reach given by m_6639_ and when m_25564_ allows it; m_25563_ runs
        // first, then the main-hand swing, then the damage.
        if (distanceToTarget <= maxDistance && this.m_25564_()) {
            this.m_25563_()
            this.f_25540_.m_6674_(InteractionHand.MAIN_HAND)
            attackWithoutAttribute(f_25540_, target)
        }
    }

    companion object {
        private fun attackWithoutAttribute(attacker: PathfinderMob, target: LivingEntity) {
            // Base damage for attacks without attribute
            val baseDamage = 3.0f

            val level = attacker.m_9236_()
            val damageSource = level.m_269111_().m_269333_(attacker)

            // Add damage bonus from main-hand item enchantments
            val enchantmentBonus = EnchantmentHelper.m_44833_(
                attacker.m_21205_(),
                target.m_6336_()
            )

            // For example, an enchantment bonus of 1.25 gives 4.25 total damage.
            val totalDamage = baseDamage + enchantmentBonus

            // Apply damage
            val damaged = target.m_6469_(damageSource, totalDamage)

            if (damaged) {
                // Apply knockback enchantment if present
                val knockbackAmount = EnchantmentHelper.m_44894_(attacker)
                // Strength is half the knockback level, so level 2 pushes with 1.0; yaw degrees
                // times 0.017453292 gives radians, and sin and -cos turn that into the horizontal
                // push direction.
                if (knockbackAmount > 0) {
                    target.m_147240_(
                        (knockbackAmount * 0.5f).toDouble(),
                        Math.sin((attacker.m_146908_() * 0.017453292f).toDouble()).toFloat().toDouble(),
                        (-Math.cos((attacker.m_146908_() * 0.017453292f).toDouble()).toFloat()).toDouble()
                    )
                    // Keeps 60% of the attacker's horizontal motion and all of its vertical
                    // motion.
                    attacker.m_20256_(attacker.m_20184_().m_82542_(0.6, 1.0, 0.6))
                }

                // Trigger post-attack enchantment effects
                EnchantmentHelper.m_44823_(attacker, target)
                EnchantmentHelper.m_44896_(target, attacker)

                // Record the target as the last mob hurt
                attacker.m_21335_(target)
            }
        }
    }
}
