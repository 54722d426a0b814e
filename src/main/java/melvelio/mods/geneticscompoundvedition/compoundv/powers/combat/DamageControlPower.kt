package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity

/**
 * Damage Control (Combat) — DurationPower
 * Links the holder to the last entity they hit. While the link lasts, every hit the holder takes is
 * cancelled and dealt to that entity instead (PassivePowerTriggers / OtherPlayerEvents redirect it).
 */
class DamageControlPower : DurationPower() {

    override val id: ResourceLocation = OtherUtil.modResource("damage_control")
    override val displayName: MutableComponent = Component.literal("Damage Control")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Hit an entity, then activate to link to it"),
        Component.literal("While linked, damage you take is dealt to it instead"),
        Component.literal("The link breaks if the target dies or gets out of range"),
        Component.literal("Duration and range scale with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/damage_control.png")
    override val category: PowerCategory = PowerCategory.COMBAT
    override val tier: PowerTier = PowerTier.A
    override val maxLevel: Int = 5

    /**
     * Each link pays its duration in seconds as XP (DurationPower).
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 30; 2 -> 60; 3 -> 90; 4 -> 130; else -> 200
    }

    companion object {
        /** powerData: UUID of the entity taking the holder's damage, "" when no transfer runs. */
        private const val TARGET_KEY = "damage_control_target"
        /** Same key DurationPower builds from the id path ("<path>_activation_end"). */
        private const val END_KEY = "damage_control_activation_end"

        private fun getRange(level: Int): Double = when (level) {
            1 -> 16.0; 2 -> 24.0; 3 -> 32.0; 4 -> 40.0; 5 -> 48.0; else -> 16.0
        }

        /**
         * Reads the current power context, so it works for the primary slot and, inside
         * withEachPower, for the secondary one.
         */
        fun isTransferActive(player: ServerPlayer): Boolean {
            val data = CompoundVData.getCompoundVData(player).powerData
            return data.getLong(END_KEY) > System.currentTimeMillis() && data.getString(TARGET_KEY).isNotEmpty()
        }

        fun getActiveTargetUUID(player: ServerPlayer): UUID? {
            val raw = CompoundVData.getCompoundVData(player).powerData.getString(TARGET_KEY)
            return runCatching { UUID.fromString(raw) }.getOrNull()
        }

        /**
         * The target must be alive, in the holder's level and within the level's range.
         */
        fun findTarget(player: ServerPlayer, uuid: UUID): LivingEntity? {
            val target = player.serverLevel().getEntity(uuid) as? LivingEntity ?: return null
            if (!target.isAlive || target == player) return null
            val range = getRange(CompoundVData.getCompoundVData(player).powerLevel)
            return if (target.distanceToSqr(player) <= range * range) target else null
        }

        /**
         * Drops the target; the next power tick sees no target and ends the duration early.
         */
        fun clearTransfer(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            data.powerData.remove(TARGET_KEY)
            CompoundVData.setCompoundVData(player, data)
        }
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(
        hunger = when (level) { 1, 2 -> 3; 3, 4 -> 2; 5 -> 1; else -> 3 }
    )

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 60_000L
        2 -> 50_000L
        3 -> 40_000L
        4 -> 30_000L
        5 -> 20_000L
        else -> 60_000L
    }

    override fun getDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 5_000L
        2 -> 7_000L
        3 -> 9_000L
        4 -> 12_000L
        5 -> 15_000L
        else -> 5_000L
    }

    /**
     * The last entity hit, as recorded by the damage events in persistentData.
     */
    private fun getLastAttacked(player: ServerPlayer): LivingEntity? {
        val raw = player.persistentData.getString("_last_attacked_uuid")
        val uuid = runCatching { UUID.fromString(raw) }.getOrNull() ?: return null
        return findTarget(player, uuid)
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        getLastAttacked(player)
            ?: return PowerActivationResult.Failure(Component.literal("§cNo target in range. Hit something first!"))
        return PowerActivationResult.Success
    }

    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        val target = getLastAttacked(player) ?: return false
        setPowerData(player, TARGET_KEY, target.uuid.toString())

        player.level().playSound(null, player.x, player.y, player.z, ModSounds.DAMAGE_CONTROL.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.serverLevel().sendParticles(ParticleTypes.DRAGON_BREATH, target.x, target.y + target.bbHeight * 0.5, target.z, 25, 0.4, 0.6, 0.4, 0.05)
        val lastDamage = player.persistentData.getFloat("_last_attacked_dmg")
        player.sendSystemMessage(Component.literal(
            "§5✦ Damage Control: §fdamage you take goes to §d${target.name.string} §ffor ${getDuration(player, level) / 1000}s" +
                " §7(last hit: ${"%.1f".format(lastDamage)})"
        ))
        return true
    }

    override fun onDurationTick(player: ServerPlayer, level: Int) {
        val uuid = getActiveTargetUUID(player)
        val target = uuid?.let { findTarget(player, it) }
        if (target == null) {
            // Lost, dead or out of range: end early (starts the cooldown).
            if (uuid != null) player.sendSystemMessage(Component.literal("§cDamage Control: target lost!"))
            onDeactivate(player, level)
            return
        }
        if (player.level().gameTime % 10 == 0L) {
            // A short trail of particles from the holder to the linked target.
            val from = player.position().add(0.0, 1.0, 0.0)
            val step = target.position().add(0.0, target.bbHeight * 0.5, 0.0).subtract(from).scale(1.0 / 6)
            for (i in 1..5) {
                val p = from.add(step.scale(i.toDouble()))
                player.serverLevel().sendParticles(ParticleTypes.DRAGON_BREATH, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }
    }

    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        clearTransfer(player)
        player.sendSystemMessage(Component.literal("§7Damage Control ended."))
    }
}
