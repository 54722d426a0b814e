package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic

import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraftforge.event.entity.ProjectileImpactEvent
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Event handler for entities frozen by a timestop.
 *
 * Cancels attacks, damage and projectile impacts for frozen entities.
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.FORGE)
object TimeStopHandler {
    /**
     * Cancel attacks made by frozen entities.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onAttack(event: LivingAttackEvent) {
        // If the source yields no entity, the attack is never cancelled.
        val attacker = event.source.m_7639_() ?: return

        if (TimeStopManager.isFrozen(attacker.m_20148_())) {
            // At HIGHEST priority, cancelling here means lower-priority handlers that do not
            // receive cancelled events never see the attack.
            event.isCanceled = true
        }
    }

    /**
     * Cancel all damage for frozen entities.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onDamage(event: LivingHurtEvent) {
        val target = event.entity

        // Block all incoming damage to this entity
        if (TimeStopManager.isFrozen(target.m_20148_())) {
            // Frozen entities take no damage now. The amount and source are passed to
            // accumulateDamage rather than dropped.
            event.isCanceled = true

            // Accumulate blocked damage
            TimeStopManager.accumulateDamage(target.m_20148_(), event.source, event.amount)

            // Visual feedback for frozen damage
            val level = target.m_9236_()
            // Particles are spawned only on a ServerLevel; elsewhere the damage is still blocked
            // and recorded, but nothing is shown.
            if (level is ServerLevel) {
                level.m_8767_(
                    ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                    5,
                    0.3, 0.3, 0.3,
                    0.1
                )
            }
        }
    }

    /**
     * Prevent frozen projectiles from impacting.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onProjectileImpact(event: ProjectileImpactEvent) {
        val projectile = event.projectile

        // If projectile is frozen, prevent impact
        if (TimeStopManager.isFrozen(projectile.m_20148_())) {
            event.isCanceled = true
        }
    }

    /**
     * Clean up frozen state when entity dies.
     */
    @SubscribeEvent
    @JvmStatic
    fun onEntityDeath(event: LivingDeathEvent) {
        // This runs at default priority for every dying living entity, frozen or not.
        val entity = event.entity

        // Clean up all frozen data for this entity
        TimeStopManager.cleanupDeadEntity(entity.m_20148_())
    }
}
