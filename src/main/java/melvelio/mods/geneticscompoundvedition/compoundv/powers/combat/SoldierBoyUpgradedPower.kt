/*
 * Adds a held-key Radioactive Blast on top of the parent Soldier Boy power. While the charging
 * flag in the player's power data is set, tick starts a looping sound once, slows the player,
 * draws charge particles and fires on its own at 10 seconds. Otherwise onActivate ends the charge:
 * it fails with a short cooldown under 2 seconds, or fires with the held time. fireBlast damages
 * and knocks back living entities in a forward arc, may strip player powers and break blocks, then
 * takes hunger and grants XP. A stripped power is either cleared for good or parked in persistent
 * data until restoreSuppressedPower gives it back.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import kotlin.math.floor
import kotlin.math.sqrt

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions.scheduleTaskInTicks
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.block.Blocks

import org.joml.Vector3f

/**
 * Extends SoldierBoyPower and calls through to its tick, onRemoved hook and, when crouching, its
 * onActivate.
 */
class SoldierBoyUpgradedPower : SoldierBoyPower() {

    override val id: ResourceLocation = OtherUtil.modResource("soldier_boy_upgraded")
    override val displayName: MutableComponent = Component.literal("Soldier Boy (Upgraded)")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Passive Resistance and Strength scaling with level"),
        Component.literal("Break blocks bare-handed (Super Strength speed)"),
        Component.literal("Earn 1 XP per mob killed with bare hands"),
        Component.literal("Crouch + Power to play the theme song"),
        Component.literal("Hold Power key to charge a Radioactive Blast (max 10s)"),
        Component.literal("< 2s: no blast (15s cooldown) | 2–5s: scaled damage"),
        Component.literal("5–8s: damage + strips Compound V power (not V-One)"),
        Component.literal("8–10s: strips everyone (incl. V-One) + destroys blocks"),
        Component.literal("Range: L1=3 → L5=7 blocks | Blast cooldown: L1=3min → L5=90s")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/soldier_boy.png")

    /**
     * Cooldown in milliseconds, shrinking by about 22.5 s per level; any level outside 1–4 falls
     * to the 90 000 ms branch, e.g. level 3 waits 135 s.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 180_000L
        2 -> 157_000L
        3 -> 135_000L
        4 -> 112_000L
        else -> 90_000L
    }

    /**
     * XP needed to leave currentLevel; levels 4 and above all need 40.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 10
        2 -> 20
        3 -> 30
        else -> 40
    }

    /**
     * Runs the parent's tick first, then the charge logic only while the charging flag is set.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        super.tick(player, level)

        val data = CompoundVData.getCompoundVData(player)
        if (!data.powerData.getBoolean("_is_charging")) return

        // Charge time is measured in wall-clock milliseconds from the stored start, so it does not
        // depend on how many ticks have run.
        val chargeMs = System.currentTimeMillis() - data.powerData.getLong("_charge_start_time")

        // The started flag makes the START packet go out once per charge; clearChargeState removes
        // it so the next charge starts the loop again.
        if (!data.powerData.getBoolean(SOUND_STARTED_KEY)) {
            LoopingSoundPacket(
                player.uuid,
                LOOP_KEY,
                ModSounds.SOLDIER_BOY_CHARGING.get().toSoundId(),
                LoopingSoundPacket.Action.START,
                0.8f
            ).messageTrackingAndSelf(player)
            data.powerData.putBoolean(SOUND_STARTED_KEY, true)
            // Saving the data is what makes the flag survive to the next tick.
            CompoundVData.setCompoundVData(player, data)
        }

        // Slowness at amplifier 4 with no particles, ambient flag or icon; it is renewed each
        // charging tick and runs out 30 ticks after charging stops.
        player.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4, false, false, false))

        // Charge particles are drawn on even game ticks only, halving the packet load.
        if (player.serverLevel().gameTime % 2L == 0L) {
            spawnChargeParticles(player, chargeMs)
        }

        // Auto-fire at full charge: sound and state are cleared before firing so the next tick
        // returns early instead of firing again; the charge passed is exactly 10 000 ms.
        if (chargeMs >= MAX_CHARGE_MS) {
            stopSound(player)
            clearChargeState(player)
            fireBlast(player, level, MAX_CHARGE_MS)
            // Uses the same cooldown key as a manual release, so both paths share one cooldown.
            setCooldown(player, "${id.path}_activate", getCooldownDuration(player, level))
        }
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // Crouch + Power toggles the theme song (SoldierBoyPower) instead of ending a charge.
        if (player.isCrouching) { stopSound(player); clearChargeState(player); return super.onActivate(player, level) }
        val data = CompoundVData.getCompoundVData(player)

        // With no stored start time there is no charge to release, so nothing happens and no
        // cooldown is set.
        if (!data.powerData.contains("_charge_start_time")) return false

        val chargeMs = System.currentTimeMillis() - data.powerData.getLong("_charge_start_time")

        // Clearing before the branch ends the charge on both the fail path and the fire path.
        stopSound(player)
        clearChargeState(player)

        // Example: released at 1 500 ms, the player hears the fail sound, gets the 15 s cooldown
        // and is sent the updated power data; the blast does not fire.
        if (chargeMs < MIN_CHARGE_MS) {
            player.serverLevel().playSound(
                null, player.x, player.y, player.z,
                ModSounds.SOLDIER_BOY_FAIL.get(), SoundSource.PLAYERS, 1.0f, 1.0f
            )
            setCooldown(player, "${id.path}_activate", FAIL_COOLDOWN_MS)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            return false
        }

        // Capping keeps the damage tiers at the 10 s maximum; e.g. 10 400 ms is treated as 10 000
        // ms.
        fireBlast(player, level, chargeMs.coerceAtMost(MAX_CHARGE_MS))
        setCooldown(player, "${id.path}_activate", getCooldownDuration(player, level))
        return true
    }

    /**
     * Stops the loop and clears charge keys before the parent's removal runs.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        stopSound(player)
        clearChargeState(player)
        super.onPowerRemoved(player)
    }

    private fun fireBlast(player: ServerPlayer, level: Int, chargeMs: Long) {
        val serverLevel = player.serverLevel()
        // Seconds as a decimal, e.g. 6 500 ms gives 6.5, which picks the damage, knockback and
        // strip tiers below.
        val chargeSec = chargeMs / 1000.0
        val range = getBlastRange(level).toDouble()
        val look = player.lookAngle

        serverLevel.playSound(
            null, player.x, player.y, player.z,
            ModSounds.SOLDIER_BOY_BLAST.get(), SoundSource.PLAYERS, 1.0f, 1.0f
        )
        // These particles are scheduled over the next five ticks, while the explosion emitter
        // below is sent at once.
        spawnBlastParticles(player, range, chargeSec)
        serverLevel.sendParticles(
            ParticleTypes.EXPLOSION_EMITTER,
            player.x, player.y + 1.0, player.z, 1, 0.0, 0.0, 0.0, 0.0
        )

        // Living entities within horizontal range that lie in front of the player
        val targets = serverLevel.getEntitiesOfClass(
            LivingEntity::class.java,
            player.boundingBox.inflate(range)
        ) { e ->
            if (e.uuid == player.uuid) return@getEntitiesOfClass false
            // Only horizontal distance is checked here; the height limit comes from the bounding
            // box inflated by range on every axis.
            val dx = e.x - player.x
            val dz = e.z - player.z
            val dist = sqrt(dx * dx + dz * dz)
            // Keeps targets whose horizontal direction has a dot product above 0.3 with the look
            // vector's x and z. Example looking along +x: a target at dx 2, dz 2 scores 0.707 and
            // is hit, one at dx 0, dz 3 scores 0 and is not. Anything nearer than 0.5 is hit
            // outright, which also avoids dividing by a zero distance.
            dist <= range && (dist < 0.5 || (dx / dist * look.x + dz / dist * look.z) > 0.3)
        }

        targets.forEach { target ->
            val targetSP = target as? ServerPlayer
            // Non-player entities count as powerless and never as V-One.
            val hasAnyPower = targetSP?.let { CompoundVData.getCompoundVData(it).hasPower() } ?: false
            val isVOne = targetSP?.let { CompoundVData.getCompoundVData(it).hasInnatePower() } ?: false

            // Powered players take the with-power damage curve; everyone else, mobs included,
            // takes the no-power curve.
            val dmg = if (hasAnyPower) getDamageWithPower(level, chargeSec) else getDamageNoPower(level, chargeSec)
            target.hurt(serverLevel.damageSources().playerAttack(player), dmg)

            val dir = target.position().subtract(player.position()).normalize()
            // Knockback scales with charge: 2 s gives 0.6, 4 s gives 1.2, 10 s gives 3.0, with a
            // lift of 0.35 times that value.
            val kbStrength = (chargeSec / 10.0 * 3.0).coerceIn(0.5, 3.0)
            target.deltaMovement = target.deltaMovement.add(
                dir.x * kbStrength, kbStrength * 0.35, dir.z * kbStrength
            )
            // Marks the velocity change to be sent to clients.
            target.hurtMarked = true

            // From 8 s every player target is stripped, V-One included; from 5 s only players
            // without an innate power are. stripPower itself ignores players with no power.
            if (chargeSec >= 8.0 && targetSP != null) {
                stripPower(targetSP, player)
            } else if (chargeSec >= 5.0 && targetSP != null && !isVOne) {
                stripPower(targetSP, player)
            }
        }

        // Block destruction happens after all entities are handled, only at 8 s or more.
        if (chargeSec >= 8.0) {
            destroyBlocksInCone(player, level, range)
        }

        // Creative players pay no hunger; the result is clamped at zero.
        if (!player.abilities.instabuild) {
            player.foodData.foodLevel = (player.foodData.foodLevel - getHungerCost(level)).coerceAtLeast(0)
        }

        // One XP per blast, whether or not anything was hit.
        grantXP(player, 1)
    }

    private fun stripPower(target: ServerPlayer, attacker: ServerPlayer) {
        val cvData = CompoundVData.getCompoundVData(target)
        if (!cvData.hasPower()) return

        // The removal hook runs before the power is cleared, so it still sees its own data.
        cvData.powerInstance?.onPowerRemoved(target)
        // Keep what the removal hook saved (e.g. Hughie's freecam state), not the copy read before it.
        cvData.powerData = CompoundVData.getCompoundVData(target).powerData

        val permanent = ServerConfig.CONFIG.soldierBoyBlastPermanentPowerRemoval.get()
        if (permanent) {
            // Permanent removal also resets level to 1 and XP to 0.
            cvData.assignedPower = null
            cvData.powerLevel = 1
            cvData.powerXP = 0
            CompoundVData.setCompoundVData(target, cvData)
            target.sendSystemMessage(Component.literal("§c[Radioactive Blast] Your power was permanently stripped!"))
        } else {
            // If assignedPower is null the method returns here, before any write, message or sync.
            val savedPower = cvData.assignedPower?.toString() ?: return
            val savedLevel = cvData.powerLevel
            val savedXP = cvData.powerXP
            cvData.assignedPower = null
            cvData.powerLevel = 1
            cvData.powerXP = 0
            // The cleared data is saved before the suppression record is written.
            CompoundVData.setCompoundVData(target, cvData)

            // The saved power waits in the player's persisted data, which a respawn keeps, until
            // 6,000 ticks (5 minutes at 20 ticks per second) have passed. restoreSuppressedPower
            // then gives it back on the player's first tick online, so a logout or a server restart
            // in between loses nothing.
            CompoundVData.getPersistentTag(target).put(SUPPRESSED_POWER_KEY, CompoundTag().apply {
                putString("power", savedPower)
                putInt("level", savedLevel)
                putInt("xp", savedXP)
                // The deadline is 6 000 game ticks after the blast, read from the target's level
                // clock.
                putLong("until", target.level().gameTime + 6_000)
            })
            target.sendSystemMessage(Component.literal("§c[Radioactive Blast] Your power is suppressed for 5 minutes!"))
        }

        // Both paths end by sending the target their new power data.
        SyncPowerDataPacket.fromPlayer(target).messagePlayer(target)
    }

    private fun destroyBlocksInCone(player: ServerPlayer, level: Int, range: Double) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        val look = player.lookAngle
        // Random samples, not a full sweep: 25 at level 1 and 45 at level 5, and the same block
        // can be drawn twice.
        val attempts = 20 + level * 5

        repeat(attempts) {
            // Distance runs from 0.5 to range + 0.5 in front of the player.
            val d = 0.5 + rng.nextDouble() * range
            // Sideways spread widens with distance, reaching ±1.5 blocks at full range.
            val spreadFactor = (d / range) * 1.5
            val spreadH = (rng.nextDouble() * 2.0 - 1.0) * spreadFactor
            val spreadV = (rng.nextDouble() * 2.0 - 1.0) * 1.2

            // (look.z, -look.x) is a horizontal vector at right angles to the look, used to push
            // samples sideways.
            val bx = floor(player.x + look.x * d + look.z * spreadH).toInt()
            val by = floor(player.y + 0.8 + spreadV).toInt()
            val bz = floor(player.z + look.z * d - look.x * spreadH).toInt()
            val pos = BlockPos(bx, by, bz)
            val state = serverLevel.getBlockState(pos)

            // Air, bedrock and any block with negative destroy speed (unbreakable) are skipped.
            if (state.isAir || state.`is`(Blocks.BEDROCK) || state.getDestroySpeed(serverLevel, pos) < 0) return@repeat

            // Destroyed blocks drop their items.
            serverLevel.destroyBlock(pos, true)
            serverLevel.sendParticles(
                ParticleTypes.EXPLOSION,
                pos.x + 0.5, pos.y + 0.5, pos.z + 0.5,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
    }

    private fun spawnChargeParticles(player: ServerPlayer, chargeMs: Long) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        val ratio = (chargeMs.toFloat() / MAX_CHARGE_MS).coerceIn(0f, 1f)
        val look = player.lookAngle
        // From 1 particle pair at the start to 6 at full charge; at half charge 1 + 2.5 truncates
        // to 3.
        val count = (1 + (ratio * 5)).toInt()

        val redDust = DustParticleOptions(Vector3f(1.0f, 0.0f, 0.0f), 1.0f)

        repeat(count) {
            // Points fall 0.4 to 1.1 blocks ahead at about chest height.
            val dist = 0.4 + rng.nextDouble() * 0.7
            val spread = 0.25
            val px = player.x + look.x * dist + (rng.nextDouble() * 2.0 - 1.0) * spread
            val py = player.y + 1.2 + (rng.nextDouble() * 2.0 - 1.0) * 0.3
            val pz = player.z + look.z * dist + (rng.nextDouble() * 2.0 - 1.0) * spread

            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, py, pz, 1, 0.05, 0.05, 0.05, 0.0)
            serverLevel.sendParticles(redDust, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    private fun spawnBlastParticles(player: ServerPlayer, range: Double, chargeSec: Double) {
        val redDust = DustParticleOptions(Vector3f(1.0f, 0.0f, 0.0f), 1.5f)
        // Particles per wave grow with charge, e.g. 38 at 10 s.
        val totalPerWave = (8 + chargeSec * 3).toInt()
        val waves = 5

        repeat(waves) { wave ->
            player.serverLevel().scheduleTaskInTicks(wave) {
                val serverLevel = player.serverLevel()
                val look = player.lookAngle
                val rng = serverLevel.random

                // Each wave covers one fifth of the range, e.g. with range 5 wave 2 fills 2 to 3
                // blocks out.
                val waveMin = wave.toDouble() / waves * range
                val waveMax = (wave + 1).toDouble() / waves * range

                repeat(totalPerWave) {
                    val d = waveMin + rng.nextDouble() * (waveMax - waveMin)
                    val spread = (d / range) * 1.2
                    val px = player.x + look.x * d + (rng.nextDouble() * 2.0 - 1.0) * spread
                    val py = player.y + 1.0 + (rng.nextDouble() - 0.5) * 1.5
                    val pz = player.z + look.z * d + (rng.nextDouble() * 2.0 - 1.0) * spread

                    serverLevel.sendParticles(redDust, px, py, pz, 1, 0.05, 0.05, 0.05, 0.0)
                    serverLevel.sendParticles(ParticleTypes.CRIT, px, py, pz, 1, 0.0, 0.0, 0.0, 0.02)
                }
            }
        }
    }

    /**
     * Sends STOP with the same loop key and sound id as START so clients can match the loop.
     */
    private fun stopSound(player: ServerPlayer) {
        LoopingSoundPacket(
            player.uuid,
            LOOP_KEY,
            ModSounds.SOLDIER_BOY_CHARGING.get().toSoundId(),
            LoopingSoundPacket.Action.STOP,
            0.8f
        ).messageTrackingAndSelf(player)
    }

    private fun clearChargeState(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.remove("_charge_start_time")
        data.powerData.remove(SOUND_STARTED_KEY)
        // The charging flag is written as false rather than removed.
        data.powerData.putBoolean("_is_charging", false)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Turns the sound's registry key into its string form for the packet.
     */
    private fun SoundEvent.toSoundId(): String =
        "${BuiltInRegistries.SOUND_EVENT.getKey(this)}"

    companion object {
        private const val LOOP_KEY = "sb_blast_loop"
        private const val SOUND_STARTED_KEY = "_sb_blast_sound_started"
        private const val MIN_CHARGE_MS = 2_000L
        private const val FAIL_COOLDOWN_MS = 15_000L
        /**
         * Public so code outside this class can read the maximum charge.
         */
        const val MAX_CHARGE_MS = 10_000L
        private const val SUPPRESSED_POWER_KEY = "geneticscompoundvedition_sb_suppressed_power"

        /** Gives back a power that a blast suppressed, once its time is up. */
        fun restoreSuppressedPower(player: ServerPlayer) {
            val persisted = CompoundVData.getPersistentTag(player)
            // Type 10 is the NBT compound tag type; anything else is ignored.
            if (!persisted.contains(SUPPRESSED_POWER_KEY, 10)) return
            val saved = persisted.getCompound(SUPPRESSED_POWER_KEY)
            // Before the deadline the record stays in place for a later call.
            if (player.level().gameTime < saved.getLong("until")) return
            // The record is removed before restoring, so one record restores at most once.
            persisted.remove(SUPPRESSED_POWER_KEY)
            val restoredData = CompoundVData.getCompoundVData(player).apply {
                // tryParse returns null for an invalid id, which leaves the player with no
                // assigned power.
                assignedPower = ResourceLocation.tryParse(saved.getString("power"))
                powerLevel = saved.getInt("level")
                powerXP = saved.getInt("xp")
            }
            CompoundVData.setCompoundVData(player, restoredData)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            player.sendSystemMessage(Component.literal("§a[Radioactive Blast] Your power has been restored."))
        }

        /**
         * Blast range in blocks; any level outside 1–4 gives 7.
         */
        fun getBlastRange(level: Int): Int = when (level) {
            1 -> 3
            2 -> 4
            3 -> 5
            4 -> 6
            else -> 7
        }

        /**
         * Maps 2 s to 0, 3.5 s to 0.5 and 5 s or more to 1.
         */
        private fun chargeT(chargeSec: Double): Float =
            ((chargeSec - 2.0) / 3.0).coerceIn(0.0, 1.0).toFloat()

        /**
         * Example at level 1 and 3.5 s: halfway between 4 and 8 gives 6, times 0.25 gives 1.5; 5 s
         * or more returns a flat 5.0.
         */
        fun getDamageNoPower(level: Int, chargeSec: Double): Float {
            if (chargeSec >= 5.0) return 5.0f
            val t = chargeT(chargeSec)
            val min = 4.0f + (level - 1) * 0.5f
            val max = 8.0f + (level - 1) * 2.0f
            return (min + (max - min) * t) * 0.25f
        }

        /**
         * Example at level 1 and 2 s: 2 times 0.25 gives 0.5; 5 s or more returns a flat 2.5.
         */
        fun getDamageWithPower(level: Int, chargeSec: Double): Float {
            if (chargeSec >= 5.0) return 2.5f
            val t = chargeT(chargeSec)
            val min = 2.0f + (level - 1) * 1.0f
            val max = 6.0f + (level - 1) * 1.5f
            return (min + (max - min) * t) * 0.25f
        }

        /**
         * Food points removed per blast; any level outside 1–4 costs 2.
         */
        fun getHungerCost(level: Int): Int = when (level) {
            1 -> 5
            2 -> 4
            3 -> 3
            4 -> 3
            else -> 2
        }
    }
}
