/*
 * Copies a living, non-player mob that the user targets and spawns the copy one second later where
 * the original stood. canActivateCustom and executeActivation both find the target through
 * getTargetEntity, using a reach chosen by getRange, and both reject players and one excluded
 * entity type. executeActivation captures the target's tag data, type id and position at once. It
 * then passes them to a task scheduled 20 ticks later, which builds a new entity from that data,
 * gives it a fresh UUID and adds it to the level. Cost, cooldown and reach all improve with level.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ProjectileUtil

class MobDuplicationPower : ActivatedPower() {
    override val id: ResourceLocation = OtherUtil.modResource("mob_duplication")
    override val displayName = Component.m_237113_("Mob Duplication")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Duplicate a mob in front of you"),
        Component.m_237113_("Cooldown and hunger scale with level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/mob_duplication.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * Levels 1 to 5 cost 3, 2, 2, 1, 1; any other level falls back to the level 1 cost of 3.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        val total = when (level) {
            1 -> 3
            2 -> 2
            3 -> 2
            4 -> 1
            5 -> 1
            else -> 3
        }
        return PowerCost(total)
    }

    /**
     * Cooldown shrinks from 180_000 at level 1 to 5_000 at level 5; out-of-range levels get the
     * level 1 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 180_000L
            2 -> 120_000L
            3 -> 60_000L
            4 -> 15_000L
            5 -> 5_000L
            else -> 180_000L
        }
    }

    /**
     * Fails when no living entity is found within reach, when the entity is a player, or when its
     * type is EntityType.f_20565_, each with its own message.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        val target = getTargetEntity(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.m_237113_("No valid target."))
        if (target is Player) return PowerActivationResult.Failure(Component.m_237113_("Cannot duplicate players."))
        if (target.m_6095_() == EntityType.f_20565_) return PowerActivationResult.Failure(Component.m_237113_("Cannot duplicate this entity."))
        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // The target is searched for again here and may differ from the one canActivateCustom saw,
        // so the same checks are repeated; a miss returns false and schedules nothing.
        val target = getTargetEntity(player, getRange(level)) ?: return false
        if (target is Player || target.m_6095_() == EntityType.f_20565_) return false

        val nbt = CompoundTag()
        target.m_20240_(nbt)
        // Removing the stored UUID keeps the copy from carrying the original's id; the scheduled
        // task also assigns a random one.
        nbt.m_128473_("UUID")
        // The type is kept as its registry id string and looked up again inside the task.
        val entityId = EntityType.m_20613_(target.m_6095_()).toString()
        val serverLevel = player.m_284548_()

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.REWIND.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // Position is captured now, so the copy appears where the target stood at activation even
        // if it moves or dies during the delay.
        val spawnPos = target.m_20182_()

        // The copy appears one second later at the original's position
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, 20) {
            // Each early return abandons the copy silently, because activation has already
            // returned true.
            if (!player.m_6084_()) return@scheduleTaskInTicks
            val type = EntityType.m_20632_(entityId).orElse(null) ?: return@scheduleTaskInTicks
            val entity = type.m_20615_(serverLevel) ?: return@scheduleTaskInTicks
            entity.m_20258_(nbt)
            entity.m_20084_(UUID.randomUUID())
            entity.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, entity.m_146908_(), entity.m_146909_())
            // For living copies the value of m_21233_ is floored at 1f before it is passed to
            // m_21153_, so 0f becomes 1f.
            if (entity is LivingEntity) entity.m_21153_(entity.m_21233_().coerceAtLeast(1f))
            if (entity is Mob) entity.m_21530_()
            // If m_7967_ returns false, m_47205_ is tried as a second way to add the entity.
            if (!serverLevel.m_7967_(entity)) serverLevel.m_47205_(entity)
            serverLevel.m_8767_(ParticleTypes.f_123759_, spawnPos.f_82479_, spawnPos.f_82480_ + 0.5, spawnPos.f_82481_, 20, 0.4, 0.6, 0.4, 0.01)
            serverLevel.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6f, 1.1f)
        }
        return true
    }

    /**
     * Reach grows by 2.0 per level, from 2.0 at level 1 to 10.0 at level 5; unknown levels get
     * 4.0, the level 2 value, unlike cost and cooldown.
     */
    private fun getRange(level: Int): Double = when (level) {
        1 -> 2.0
        2 -> 4.0
        3 -> 6.0
        4 -> 8.0
        5 -> 10.0
        else -> 4.0
    }

    /**
     * end lies range units from start along the direction vector; the search box is the player's
     * box stretched by that same offset and grown by 2.0 on every side. Only living entities other
     * than the player qualify, and range * range is passed as a squared distance, e.g. 100.0 at
     * level 5. A non-living hit gives null.
     */
    private fun getTargetEntity(player: ServerPlayer, range: Double): LivingEntity? {
        val start = player.m_146892_()
        val end = start.m_82549_(player.m_20154_().m_82490_(range))
        val box = player.m_20191_().m_82369_(player.m_20154_().m_82490_(range)).m_82400_(2.0)
        val result = ProjectileUtil.m_37287_(player, start, end, box, { it is LivingEntity && it != player }, range * range)
            ?: return null
        val hit = result.m_82443_()
        return hit as? LivingEntity
    }
}
