package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3
import kotlin.math.floor

/**
 * Cryo Kinetic Breath — freezes the ground & stuns/damages entities in a cone.
 *
 * ── Range ramp-up ────────────────────────────────────────────────────────
 *   The freeze range grows linearly to its maximum over 100 ticks (5s).
 *   Releasing early halts spread immediately.
 *
 * ── Levels ───────────────────────────────────────────────────────────────
 *   L1: 3 blocks, stun 3s,  0.5 dmg/s     L4: 8 blocks, stun 6s,  1.25 dmg/s
 *   L2: 5 blocks, stun 4s,  0.75 dmg/s    L5: 10 blocks, stun 8s, 1.5 dmg/s
 *   L3: 7 blocks, stun 5s,  1.0 dmg/s
 *
 * Cooldown by level: L1 8s, L2 7s, L3 6s, L4 5s, L5 4s.
 * Cost: 1 at every level.
 */
class CryoKineticBreathPower : ToggledPower() {

    /**
     * Keys prefix their entries in the shared powerData compound, which is read and written
     * through CompoundVData for each player.
     */
    companion object {
        private const val START_TICK_KEY  = "_cryo_start_tick"
        private const val FROZEN_LIST_KEY = "_cryo_frozen"  // CompoundTag list of {uuid, expiry}
        private const val LOOK_X_KEY      = "_cryo_look_x"
        private const val LOOK_Z_KEY      = "_cryo_look_z"

        /**
         * Each of these three lookups sends every level other than 1–4 (0, negatives, or above 5)
         * to the level-5 value, so an out-of-range level gets the strongest settings.
         */
        fun maxRange(level: Int) = when (level) {
            1 -> 3; 2 -> 5; 3 -> 7; 4 -> 8; else -> 10
        }
        fun stunDurationTicks(level: Int) = when (level) {
            1 -> 60; 2 -> 80; 3 -> 100; 4 -> 120; else -> 160
        }
        fun damagePerPulse(level: Int) = when (level) {
            1 -> 0.5f; 2 -> 0.75f; 3 -> 1.0f; 4 -> 1.25f; else -> 1.5f
        }
    }

    override val id = OtherUtil.modResource("cryo_breath")
    override val displayName = Component.m_237113_("Cryokinetic Breath")
    override val description = listOf(
        Component.m_237113_("Toggle to breathe frost in front of you"),
        Component.m_237113_("Floor tiles freeze into ice, entities are stunned and take cold damage"),
        Component.m_237113_("Range extends over 5s — release early to limit it"),
        Component.m_237113_("L1: 3 blocks, 3s stun, 0.5 dmg/s → L5: 10 blocks, 8s stun, 1.5 dmg/s")
    )
    override val icon = OtherUtil.modResource("textures/power/cryo_breath.png")
    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.B
    override val maxLevel = 5
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost(1)
    /**
     * As with the range tables, any level outside 1–4 falls to 4_000, the shortest cooldown here;
     * level 1 gives 8_000, which the class doc lists as 8s.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int) = when (level) {
        1 -> 8_000L; 2 -> 7_000L; 3 -> 6_000L; 4 -> 5_000L; else -> 4_000L
    }

    /**
     * The start tick and the flattened look direction are captured once here, and freezeBlocks
     * reads the stored direction on every active tick.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        setPowerData(player, START_TICK_KEY, player.m_284548_().m_46467_())
        // Dropping the y component and normalizing keeps only the horizontal heading, so looking
        // down does not shorten how far along the ground the breath travels.
        val look = Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_).m_82541_()
        setPowerData(player, LOOK_X_KEY, look.f_82479_.toFloat())
        setPowerData(player, LOOK_Z_KEY, look.f_82481_.toFloat())
        return true
    }

    /**
     * Only the start tick is removed; entries already in the frozen list stay, and
     * manageFrozenEntities keeps running them down to expiry.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128473_(START_TICK_KEY)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * manageFrozenEntities runs before super.tick on every tick, whether or not the power is
     * toggled on, so stuns and damage outlast the breath itself.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        manageFrozenEntities(player, level)
        super.tick(player, level)
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val now          = player.m_284548_().m_46467_()
        // If the start tick is missing, it defaults to now, which makes elapsed 0 and the range 0
        // for that tick.
        val startTick    = getPowerDataLong(player, START_TICK_KEY, now)
        val elapsed      = (now - startTick).coerceAtLeast(0)
        // Worked example: level 3 gives maxR 7; at elapsed 50 the range is 7 × 50 / 100 = 3.5,
        // truncated to 3; from elapsed 100 onward it is capped at 7.
        val maxR         = maxRange(level)
        // Range grows linearly from 0 to maxR over 100 ticks
        val currentRange = (maxR.toDouble() * elapsed / 100.0).coerceAtMost(maxR.toDouble()).toInt()

        // A range of 0 skips the freezing, hits and particles, so the first ticks after toggling
        // on only play sound and show the action bar text.
        if (currentRange > 0) {
            freezeBlocks(player, currentRange)
            addFrozenEntities(player, level, currentRange)
            spawnBreathParticles(player, currentRange)
        }

        // Sound loop (every 1.5s)
        if (now % 30 == 0L) {
            // Because the timing uses the absolute tick (now % 30), the first sound can come up to
            // 29 ticks after toggling on.
            player.m_284548_().m_6263_(
                null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.CRYO_BREATH.get(),
                SoundSource.PLAYERS,
                0.4f, 0.85f
            )
        }

        // The true argument sends the range readout to the action bar, replacing it each tick
        // instead of filling chat.
        player.m_5661_(
            Component.m_237113_("§b[Cryo] Range: $currentRange/$maxR blocks"),
            true
        )
    }

    /** Freeze the surface along the breath line up to the current range. */
    private fun freezeBlocks(player: ServerPlayer, range: Int) {
        val level = player.m_284548_()
        val rng   = level.f_46441_
        // The stored heading is used, so turning the head while breathing does not steer the
        // frozen line; if a key is absent, the current look is used instead.
        val look  = Vec3(
            getPowerDataFloat(player, LOOK_X_KEY, player.m_20154_().f_82479_.toFloat()).toDouble(),
            0.0,
            getPowerDataFloat(player, LOOK_Z_KEY, player.m_20154_().f_82481_.toFloat()).toDouble()
        ).m_82541_()

        // One column is checked per block of distance, from 1 to range, so range 7 checks seven
        // columns along the line.
        for (d in 1..range) {
            val bx = floor(player.m_20185_() + look.f_82479_ * d).toInt()
            val bz = floor(player.m_20189_() + look.f_82481_ * d).toInt()
            // Scan down up to 4 blocks for the first surface block
            for (dy in 0 downTo -4) {
                // The dy loop checks five heights, from the player's m_146904_ level down to four
                // below it.
                val checkPos = BlockPos(bx, player.m_146904_() + dy, bz)
                val bs       = level.m_8055_(checkPos)
                // Blocks that m_60795_ reports as true are passed over, and the scan keeps going
                // down.
                if (bs.m_60795_()) continue
                // A block matching f_49990_ is always replaced with f_50126_, with no random roll.
                if (bs.m_60713_(Blocks.f_49990_)) level.m_46597_(checkPos, Blocks.f_50126_.m_49966_())
                else if (!bs.m_60713_(Blocks.f_50126_) && !bs.m_60713_(Blocks.f_50354_) && !bs.m_60713_(Blocks.f_50568_)) {
                    // A block failing m_280296_ is skipped like the ones above, so the scan keeps
                    // going down past it.
                    if (!bs.m_280296_()) continue
                    // Solid candidates change only with a 15% roll per tick, and only when
                    // m_60800_ is not negative; over many ticks, most such surfaces still turn.
                    if (bs.m_60800_(level, checkPos) >= 0f && rng.m_188501_() < 0.15f)
                        level.m_46597_(checkPos, Blocks.f_50354_.m_49966_())
                }
                // Reaching here ends the column after the first non-skipped block, including
                // blocks already of the three excluded kinds, so nothing beneath it changes.
                break
            }
        }
    }

    private fun spawnBreathParticles(player: ServerPlayer, range: Int) {
        val level = player.m_284548_()
        val rng   = level.f_46441_
        val look  = player.m_20154_()
        // Particle count grows with range: range 7 gives 2 + 3 = 5 particles per tick.
        repeat(2 + range / 2) {
            // The distance falls between 0.8 and 0.8 + 0.9 × range, and the sideways jitter below
            // scales with it, so the spray widens farther out.
            val dist = 0.8 + rng.m_188500_() * (range * 0.9)
            val jitter = dist * 0.18
            val px = player.m_20185_() + look.f_82479_ * dist + (rng.m_188500_() * 2 - 1) * jitter
            val py = player.m_20186_() + 1.2 + look.f_82480_ * dist + (rng.m_188500_() - 0.5) * 0.4
            val pz = player.m_20189_() + look.f_82481_ * dist + (rng.m_188500_() * 2 - 1) * jitter
            level.m_8767_(
                ParticleTypes.f_175821_, px, py, pz, 1,
                look.f_82479_ * 0.12, look.f_82480_ * 0.12, look.f_82481_ * 0.12, 0.0
            )
        }
    }

    /** Track newly frozen entities; apply the stun effect for the stun duration. */
    private fun addFrozenEntities(player: ServerPlayer, level: Int, range: Int) {
        val serverLevel  = player.m_284548_()
        // This cone uses the live look, not the heading stored at toggle-on that freezeBlocks
        // uses.
        val look         = Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_).m_82541_()
        val stunDuration = stunDurationTicks(level)
        val now          = serverLevel.m_46467_()

        // The box is inflated by range on each side, and the caster is excluded by comparing
        // m_20148_ values.
        val hits = serverLevel.m_6443_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(range.toDouble())
        ) { it.m_20148_() != player.m_20148_() }
            .filter { entity ->
                val dx = entity.m_20185_() - player.m_20185_()
                val dz = entity.m_20189_() - player.m_20189_()
                val d  = kotlin.math.sqrt(dx * dx + dz * dz)
                // The dot product of the unit direction with the look must exceed 0.5, which means
                // within 60° either side; entities under 0.5 blocks away always count, which
                // avoids dividing by a near-zero d.
                d <= range && (d < 0.5 || (dx / d * look.f_82479_ + dz / d * look.f_82481_) > 0.5)
            }

        // Returning early avoids reading and writing the player data on ticks with no hits.
        if (hits.isEmpty()) return

        val cvData     = CompoundVData.getCompoundVData(player)
        // Type 10 asks for a list of compounds, so a missing key gives an empty list.
        val frozenList = cvData.powerData.m_128437_(FROZEN_LIST_KEY, 10)  // 10 = CompoundTag type
        // Entries whose uuid cannot be read are left out of the set instead of aborting the tick.
        val existingIds = (0 until frozenList.size).mapNotNull {
            runCatching { frozenList.m_128728_(it).m_128342_("uuid") }.getOrNull()
        }.toSet()

        var changed = false
        for (entity in hits) {
            // An entity already listed is not re-stunned and its expiry is not extended; once
            // manageFrozenEntities drops the entry, it can be caught again.
            if (entity.m_20148_() !in existingIds) {
                // Amplifier 127 slowness roots the entity in place for stunDuration
                // Re-applied every tick in manageFrozenEntities until the entry expires
                entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, stunDuration, 127, false, false, false))
                val entry = CompoundTag().also {
                    it.m_128362_("uuid", entity.m_20148_())
                    it.m_128356_("expiry", now + stunDuration)
                }
                frozenList.add(entry)
                changed = true
            }
        }
        // Data is written back only when something was added.
        if (changed) {
            cvData.powerData.m_128365_(FROZEN_LIST_KEY, frozenList)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    /**
     * Every tick: re-apply a 25-tick slowness pulse so the stun runs for the full duration.
     * Deal cold damage every 20 ticks. Clean up expired entries.
     */
    private fun manageFrozenEntities(player: ServerPlayer, level: Int) {
        val cvData     = CompoundVData.getCompoundVData(player)
        val frozenList = cvData.powerData.m_128437_(FROZEN_LIST_KEY, 10)
        // An empty list returns at once, which makes this cheap on the ticks when nothing is
        // frozen.
        if (frozenList.isEmpty()) return

        val now         = player.m_284548_().m_46467_()
        // Damage lands on ticks where now is a multiple of 20, using the player's level at that
        // moment rather than the level at capture.
        val doDamage    = (now % 20) == 0L
        val dmg         = damagePerPulse(level)
        val stillFrozen = ListTag()

        for (i in 0 until frozenList.size) {
            val entry  = frozenList.m_128728_(i)
            val expiry = entry.m_128454_("expiry")
            // Expired entries are not copied into stillFrozen, which removes them.
            if (now >= expiry) continue

            val uuid   = runCatching { entry.m_128342_("uuid") }.getOrNull() ?: continue
            val entity = (player.m_284548_().m_8791_(uuid) as? LivingEntity)
            // Entities that cannot be found or that fail m_6084_ are also dropped from the list.
            if (entity == null || !entity.m_6084_()) continue  // gone — clean up

            // Re-apply a 25-tick slowness pulse while the entry is active
            entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, 25, 127, false, false, false))
            // A 25-tick effect renewed every tick never lapses between ticks, and it ends within
            // 25 ticks of the entry's expiry.
            if (doDamage) entity.m_6469_(player.m_284548_().m_269111_().m_269109_(), dmg)
            stillFrozen.add(entry)
        }

        // Every removal makes the sizes differ, so comparing sizes is enough to decide whether to
        // save.
        if (stillFrozen.size != frozenList.size) {
            cvData.powerData.m_128365_(FROZEN_LIST_KEY, stillFrozen)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        // The removal is routed through onToggleOff using the stored powerLevel, so only the start
        // tick is cleared and any frozen entries left in the data are not touched.
        if (isActive(player)) {
            val data = CompoundVData.getCompoundVData(player)
            onToggleOff(player, data.powerLevel)
        }
    }
}
