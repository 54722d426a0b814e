package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.phys.Vec3

/**
 * Stun (Combat) — ActivatedPower
 * Stuns the living entity the player looks at: it can't move, jump or fight back for a few seconds.
 * Level 4+: entities close to the target are stunned too.
 */
class StunPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("stun")
    override val displayName: MutableComponent = Component.literal("Stun")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Stun the entity you are looking at"),
        Component.literal("A stunned target can't move, jump or attack"),
        Component.literal("Level 4+: also stuns entities next to the target"),
        Component.literal("Range and stun time scale with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/stun.png")
    override val category: PowerCategory = PowerCategory.COMBAT
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * One XP per stun, so the steps are shorter than the default curve.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 20; 2 -> 40; 3 -> 70; 4 -> 100; else -> 150
    }

    companion object {
        /**
         * Stunned entity UUID -> wall-clock end time (ms). Mobs on this list lose their target and
         * path every tick of the stunning player.
         */
        private val stunnedUntil = ConcurrentHashMap<UUID, Long>()
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(
        hunger = when (level) { 1, 2 -> 2; 3, 4, 5 -> 1; else -> 2 }
    )

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 20_000L
        2 -> 16_000L
        3 -> 13_000L
        4 -> 10_000L
        5 -> 8_000L
        else -> 20_000L
    }

    private fun getRange(level: Int): Double = when (level) {
        1 -> 8.0; 2 -> 12.0; 3 -> 16.0; 4 -> 20.0; 5 -> 24.0; else -> 8.0
    }

    /**
     * Stun time in ticks: 2s at level 1 up to 6s at level 5.
     */
    private fun getStunTicks(level: Int): Int = when (level) {
        1 -> 40; 2 -> 60; 3 -> 80; 4 -> 100; 5 -> 120; else -> 40
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        getLookTarget(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.literal("§cNo valid target in sight."))
        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val target = getLookTarget(player, getRange(level)) ?: return false
        val ticks = getStunTicks(level)

        val victims = mutableListOf(target)
        if (level >= 4) {
            victims += player.level().getEntitiesOfClass(LivingEntity::class.java, target.boundingBox.inflate(3.0)) {
                it != player && it != target && it.isAlive
            }
        }
        victims.forEach { stun(it, ticks) }

        val serverLevel = player.serverLevel()
        serverLevel.playSound(null, target.x, target.y, target.z, ModSounds.STUN.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.x, target.y + target.bbHeight * 0.5, target.z, 30, 0.4, 0.6, 0.4, 0.1)

        val extra = if (victims.size > 1) " §7(+${victims.size - 1} nearby)" else ""
        player.sendSystemMessage(Component.literal("§e⚡ Stunned ${target.name.string} for ${ticks / 20}s!$extra"))
        if (target is Player) target.sendSystemMessage(Component.literal("§e⚡ You have been stunned by ${player.name.string}!"))
        return true
    }

    private fun stun(entity: LivingEntity, ticks: Int) {
        // Slowness 10 stops walking and weakness 10 takes away melee damage. A player's client reads
        // jump boost 128 as -128 and can't jump; mobs jump on the server, where 128 is a huge boost,
        // so they get none.
        entity.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 10, false, false, true))
        if (entity is Player) entity.addEffect(MobEffectInstance(MobEffects.JUMP, ticks, 128, false, false, false))
        entity.addEffect(MobEffectInstance(MobEffects.WEAKNESS, ticks, 10, false, false, true))
        entity.addEffect(MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 4, false, false, true))
        entity.setDeltaMovement(0.0, entity.deltaMovement.y.coerceAtMost(0.0), 0.0)
        stunnedUntil[entity.uuid] = System.currentTimeMillis() + ticks * 50L
        holdStill(entity)
    }

    private fun holdStill(entity: LivingEntity) {
        if (entity is Mob) {
            entity.target = null
            entity.navigation.stop()
        }
    }

    /**
     * Keeps stunned mobs near the player from picking a target or walking, and forgets expired stuns.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        if (stunnedUntil.isEmpty()) return
        val now = System.currentTimeMillis()
        stunnedUntil.entries.removeIf { it.value <= now }
        for (uuid in stunnedUntil.keys) {
            val entity = player.serverLevel().getEntity(uuid) as? LivingEntity ?: continue
            if (!entity.isAlive) { stunnedUntil.remove(uuid); continue }
            holdStill(entity)
            if (player.level().gameTime % 10 == 0L) {
                player.serverLevel().sendParticles(ParticleTypes.CRIT, entity.x, entity.y + entity.bbHeight + 0.3, entity.z, 3, 0.3, 0.1, 0.3, 0.0)
            }
        }
    }

    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val start = player.eyePosition
        val look: Vec3 = player.lookAngle
        val end = start.add(look.scale(range))
        val box = player.boundingBox.expandTowards(look.scale(range)).inflate(1.5)
        // The distance limit is squared, as for the other look-target powers.
        val hit = ProjectileUtil.getEntityHitResult(player, start, end, box, { it is LivingEntity && it != player && it.isAlive }, range * range)
        return hit?.entity as? LivingEntity
    }
}
