package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import kotlin.math.abs
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.AbstractPower
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LightningBolt
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.capabilities.ForgeCapabilities

/**
 * Powerplex
 */
class PowerplexPower : AbstractPower() {

    /**
     * The key strings name entries in the player's power data. The *_MS constants are wall-clock
     * durations compared against timestamps saved under the *_AT or *_START keys.
     */
    companion object {
        private const val CHARGE_KEY = "_powerplex_charge"
        private const val CHARGING_MODE_KEY = "_powerplex_charging_mode"
        /**
         * Stored energy is the single pool that absorb mode fills and that the beam and the aerial
         * slam drain. It is capped by maxStoredEnergy for the current level.
         */
        private const val STORED_ENERGY_KEY = "_powerplex_stored_energy"
        /**
         * Holds an absolute epoch-millisecond deadline, not a duration. Only stopAbsorbMode writes
         * it.
         */
        private const val ABSORB_LOCKOUT_KEY = "_powerplex_absorb_lockout"
        private const val ABSORB_START_KEY = "_powerplex_absorb_start"
        private const val AERIAL_PRIMED_KEY = "_powerplex_aerial_primed"
        private const val AERIAL_PRIMED_AT_KEY = "_powerplex_aerial_primed_at"
        private const val BEAM_ACTIVE_KEY = "_powerplex_beam_active"
        private const val BEAM_ACTIVE_START_KEY = "_powerplex_beam_active_start"
        /**
         * Primed slam expires 10 s after priming. isAerialPrimed checks this lazily on read and
         * clears the flag at that point.
         */
        private const val AERIAL_TIMEOUT_MS = 10_000L
        /**
         * Beam charge is abandoned after 15 s, although at every defined level the charge fills
         * and auto-fires in 3 s or less.
         */
        private const val BEAM_TIMEOUT_MS = 15_000L
        /**
         * The slam cost is checked both when priming and again at execution, because stored energy
         * can change in between.
         */
        private const val AERIAL_SLAM_COST = 50f
        /** Timestamp until which the player is immune to explosion self-damage */
        private const val BLAST_IMMUNE_KEY = "_powerplex_blast_immune"
    }

    override val id: ResourceLocation = OtherUtil.modResource("powerplex")
    override val displayName: MutableComponent = Component.m_237113_("Powerplex")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("§6Combat Power — Tier A"),
        Component.m_237113_("Crouch + Power: toggle Absorb Mode — damage taken fills stored energy"),
        Component.m_237113_("Power: hold to charge beam, release to fire — costs stored energy"),
        Component.m_237113_("L2+: Aerial Slam (50 energy)  •  L3+ >50% charge: explosion on entity hit"),
        Component.m_237113_("Beam on FE block: charges it (500→50k FE by level)  •  Energy bar: bottom-right"),
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/powerplex.png")
    override val category: PowerCategory = PowerCategory.COMBAT
    override val tier: PowerTier = PowerTier.A
    override val maxLevel: Int = 5

    /**
     * The power has no activation cost and no cooldown of its own. Gating happens through stored
     * energy and the absorb lockout instead.
     */
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost()
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0L

    // ── Value helpers ─────────────────────────────────────────────────────────

    private fun getMaxCharge(level: Int) = when (level) {
        // Level 4 keeps level 3's cap, so its faster charge time is the only charging gain. Any
        // level outside 1–5 falls back to level 1's value.
        1 -> 50f; 2 -> 75f; 3 -> 100f; 4 -> 100f; 5 -> 125f; else -> 50f
    }
    /**
     * Worked example: level 3 with a config multiplier of 1.0 gives a 700 cap, and a multiplier of
     * 1.5 gives 1050.
     */
    private fun maxStoredEnergy(level: Int): Float {
        val base = when (level) {
            1 -> 300f; 2 -> 500f; 3 -> 700f; 4 -> 850f; 5 -> 1000f; else -> 300f
        }
        return base * ServerConfig.CONFIG.powerplexEnergyCapacityMultiplier.get().toFloat()
    }
    /**
     * Together with getMaxCharge this sets the charge rate. For example, level 3 takes 100 / (2.5
     * × 20) = 2 charge per tick.
     */
    private fun getBeamChargeSeconds(level: Int) = when (level) {
        1 -> 3.0f; 2 -> 2.8f; 3 -> 2.5f; 4 -> 2.2f; 5 -> 2.0f; else -> 3.0f
    }
    /**
     * This is the longest absorb mode can stay on before tickAbsorbMode forces it off and starts
     * the cooldown.
     */
    private fun getAbsorbMaxDurationMs(level: Int) = when (level) {
        1 -> 10_000L; 2 -> 20_000L; 3 -> 30_000L; 4 -> 45_000L; 5 -> 60_000L; else -> 10_000L
    }
    /**
     * The cooldown starts only when stopAbsorbMode runs. A manual toggle-off does not start it.
     */
    private fun getAbsorbCooldownMs(level: Int) = when (level) {
        1 -> 30_000L; 2 -> 22_000L; 3 -> 15_000L; 4 -> 10_000L; 5 -> 5_000L; else -> 30_000L
    }
    /**
     * This caps the beam tier chosen from charge percentage, so a level 1 beam at full charge
     * still fires as tier 1.
     */
    private fun getMaxTier(level: Int) = when (level) { 1 -> 1; 2 -> 2; else -> 3 }
    /**
     * Multiplies both beam and slam damage. Unlike the other tables, unknown levels here fall back
     * to 1.0 rather than to level 1's 0.75.
     */
    private fun getDamageBonus(level: Int) = when (level) {
        1 -> 0.75f; 2 -> 0.9f; 3 -> 1.0f; 4 -> 1.1f; 5 -> 1.3f; else -> 1.0f
    }
    /**
     * At full charge a level 5 beam offers 50,000 FE. At 50% charge it offers 25,000, and the
     * block may accept less.
     */
    private fun getMaxFECharge(level: Int) = when (level) {
        1 -> 500; 2 -> 2_000; 3 -> 8_000; 4 -> 20_000; 5 -> 50_000; else -> 500
    }
    /**
     * Level 1 maps to 4.0 through else, but onActivate already refuses priming below level 2.
     */
    private fun getAerialRadius(level: Int) = when (level) {
        2 -> 4.0; 3 -> 5.0; 4 -> 6.0; 5 -> 8.0; else -> 4.0
    }

    // ── Activation ────────────────────────────────────────────────────────────

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult =
        PowerActivationResult.Success

    /**
     * The first matching branch wins, so the order sets priority. The absorb toggle beats
     * everything else, and a beam that is already charging fires before the airborne or energy
     * checks run. That is why pressing Power a second time releases the beam. A new beam needs at
     * least 10 stored energy, while fireLaser itself only requires 5.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        return when {
            // Crouch+Power → toggle passive absorb mode
            player.m_6047_() -> toggleAbsorbMode(player, level)

            // Already holding beam → fire it
            isBeamActive(player) -> fireLaser(player, level)

            // In air → Aerial Slam (L2+)
            !player.m_20096_() -> {
                // Airborne activation below level 2 is rejected with a message and does not fall
                // through to the beam branch.
                if (level < 2) { player.m_213846_(Component.m_237113_("§7Aerial Slam unlocks at level 2.")); false }
                else primeAerialSlam(player, level)
            }

            // Grounded + has stored energy → begin beam charge
            getStoredEnergy(player) >= 10f -> startBeamCharge(player, level)

            // No stored energy
            else -> {
                player.m_213846_(Component.m_237113_("§c⚡ No stored energy — use §eAbsorb Mode§c first! §8(Crouch + Power)"))
                false
            }
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    override fun tick(player: ServerPlayer, level: Int) {
        // The world game time is used only to throttle the sync. Charge and absorb logic advance
        // on every call.
        val server = player.m_9236_()
        val tick = server.m_46467_()

        // The beam is advanced before absorb mode, so an auto-fire that empties the stored energy
        // can stop absorb mode inside fireLaser during the same tick.
        if (isBeamActive(player)) tickBeamCharge(player, level)

        if (isChargingMode(player)) tickAbsorbMode(player, level)

        // Sync energy display to client every 4 ticks
        if (tick % 4L == 0L) sendEnergyDisplay(player, level)
    }

    // ── Absorb mode (passive) ─────────────────────────────────────────────────

    private fun toggleAbsorbMode(player: ServerPlayer, level: Int): Boolean {
        // Switching off by hand clears the start time but does not set the lockout, so absorb mode
        // can be switched back on at once.
        if (isChargingMode(player)) {
            setChargingMode(player, false)
            setPowerData(player, ABSORB_START_KEY, 0L)
            player.m_213846_(Component.m_237113_("§eAbsorb Mode §cOFF"))
            return true
        }
        // Check cooldown
        val lockout = getPowerDataLong(player, ABSORB_LOCKOUT_KEY, 0L)
        if (System.currentTimeMillis() < lockout) {
            // Integer division floors the value, so 4,500 ms remaining is shown as 4s.
            val remaining = (lockout - System.currentTimeMillis()) / 1000
            player.m_213846_(Component.m_237113_("§7Absorb cooldown: ${remaining}s"))
            return false
        }
        setChargingMode(player, true)
        // The start timestamp drives the duration limit in tickAbsorbMode, and 0 there means "not
        // started".
        setPowerData(player, ABSORB_START_KEY, System.currentTimeMillis())
        player.m_213846_(Component.m_237113_("§eAbsorb Mode §aON §7— take damage to fill stored energy"))
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 1.6f)
        // XP is granted only when absorb mode is switched on, not when it is switched off.
        grantXP(player, getXPGain(PowerUsageContext.activate(player)))
        return true
    }

    /**
     * Runs every tick while absorb mode is on. It checks for timeout first, then for a full pool,
     * and each check exits early after stopping the mode.
     */
    private fun tickAbsorbMode(player: ServerPlayer, level: Int) {
        val server = player.m_284548_()
        val now = System.currentTimeMillis()

        // Check timeout
        val absorbStart = getPowerDataLong(player, ABSORB_START_KEY, 0L)
        // The absorbStart > 0 guard skips the timeout whenever no start time is recorded, so that
        // case never times out here.
        if (absorbStart > 0L && (now - absorbStart) > getAbsorbMaxDurationMs(level)) {
            stopAbsorbMode(player, level, "§c⚡ Absorb timed out!")
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.7f, 0.8f)
            return
        }
        // Check full stored energy
        if (getStoredEnergy(player) >= maxStoredEnergy(level)) {
            stopAbsorbMode(player, level, "§6§lSTORED ENERGY FULL!")
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8f, 1.4f)
            return
        }
        // Absorb particles
        val tick = server.m_46467_()
        if (tick % 4L == 0L) {
            server.m_8767_(ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                3, 0.4, 0.5, 0.4, 0.05)
        }
    }

    /**
     * Every automatic end of absorb mode goes through this method: timeout, full pool, or
     * depletion in fireLaser. Each of them therefore sets the lockout to now plus the level's
     * cooldown.
     */
    private fun stopAbsorbMode(player: ServerPlayer, level: Int, reason: String) {
        setChargingMode(player, false)
        setPowerData(player, ABSORB_START_KEY, 0L)
        val cdMs = getAbsorbCooldownMs(level)
        setPowerData(player, ABSORB_LOCKOUT_KEY, System.currentTimeMillis() + cdMs)
        player.m_213846_(Component.m_237113_("$reason §7Absorb cooldown: ${cdMs / 1000}s"))
    }

    // ── Damage interception ───────────────────────────────────────────────────

    /**
     * Returns modified damage: 0 for explosions during blast immunity; 10% of original while absorb mode is active.
     * Also converts damage to stored energy when absorb mode is active.
     *
     *  - Combat:      100% converted
     *  - Fall damage: 100% converted (L4+), 50% converted (L1-L3)
     *  - Other damage: 50% converted
     *  - Damage with the excluded tag: not converted, taken in full
     */
    fun onDamageTaken(player: ServerPlayer, source: DamageSource, originalAmount: Float, level: Int): Float {
        // Post-blast immunity
        val immuneUntil = getPowerDataLong(player, BLAST_IMMUNE_KEY, 0L)
        // This check comes before the absorb-mode check, so the post-blast immunity window set by
        // fireLaser cancels damage carrying the first tag even when absorb mode is off.
        if (source.m_269533_(DamageTypeTags.f_268415_) && System.currentTimeMillis() < immuneUntil) {
            return 0f
        }

        // Without absorb mode, all remaining damage passes through unchanged and no energy is
        // gained.
        if (!isChargingMode(player)) return originalAmount

        // Excluded damage: no conversion, still takes full damage
        if (source.m_269533_(DamageTypeTags.f_268738_)) return originalAmount

        // A damage source whose m_7639_ is a LivingEntity counts as combat and always converts at
        // 100%, whatever its damage type. The fall check only matters for sources that are not
        // combat.
        val isCombat = source.m_7639_() is LivingEntity
        val isFall   = source.m_276093_(DamageTypes.f_268671_)
        val conversionRate = when {
            isCombat                    -> 1.0f
            isFall && level >= 4        -> 1.0f   // L4+ fall absorbed 100%
            isFall                      -> 0.5f   // L1-L3 50% fall
            else                        -> 0.5f   // other damage
        }

        // Each point of damage is worth 5 energy times the rate. For example, 4 combat damage
        // gives 20 energy and the player takes 0.4, while 4 non-combat damage gives 10 energy.
        val energyGain = originalAmount * conversionRate * 5f
        val cap = maxStoredEnergy(level)
        // Energy beyond the cap is discarded, but the damage reduction still applies even when the
        // pool is already full.
        val newEnergy = (getStoredEnergy(player) + energyGain).coerceAtMost(cap)
        setStoredEnergy(player, newEnergy)

        // Absorb visual
        val server = player.m_284548_()
        server.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
            12, 0.6, 0.8, 0.6, 0.3)
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 0.6f, 1.8f)

        // Reduce incoming damage to 10% while absorbing
        return originalAmount * 0.1f
    }

    // ── Beam charge ───────────────────────────────────────────────────────────

    private fun startBeamCharge(player: ServerPlayer, level: Int): Boolean {
        // Charge is reset to 0 and the start time is stamped so that tickBeamCharge can measure
        // the 15 s timeout from now.
        setBeamActive(player, true)
        setPowerData(player, BEAM_ACTIVE_START_KEY, System.currentTimeMillis())
        setCharge(player, 0f)
        player.m_213846_(Component.m_237113_("§e⚡ Charging... §8— press Power to fire"))
        player.m_284548_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_144245_, SoundSource.PLAYERS, 0.8f, 1.2f)
        return true
    }

    /**
     * Runs every tick while the beam is active. It either times the beam out or adds a fixed
     * amount of charge, then fires automatically once the maximum is reached.
     */
    private fun tickBeamCharge(player: ServerPlayer, level: Int) {
        val server = player.m_284548_()
        val tick = server.m_46467_()

        val startMs = getPowerDataLong(player, BEAM_ACTIVE_START_KEY, 0L)
        // If the start key still held 0, this difference would be huge and the beam would time out
        // immediately. startBeamCharge always sets the key first.
        if (System.currentTimeMillis() - startMs > BEAM_TIMEOUT_MS) {
            setBeamActive(player, false)
            setCharge(player, 0f)
            player.m_213846_(Component.m_237113_("§7Beam charge timed out."))
            return
        }

        val maxCharge = getMaxCharge(level)
        val chargeSeconds = getBeamChargeSeconds(level)
        // The rate assumes 20 calls per second. For example, level 5 gives 125 / (2.0 × 20) =
        // 3.125 per tick, so the charge fills after 40 ticks.
        val chargePerTick = maxCharge / (chargeSeconds * 20f)
        val newCharge = (getCharge(player) + chargePerTick).coerceAtMost(maxCharge)
        setCharge(player, newCharge)

        val pct = newCharge / maxCharge
        if (tick % 3L == 0L) {
            // The particle count grows from 3 at empty charge to 11 at full charge. Particle speed
            // grows from 0.05 to 0.25.
            val count = 3 + (pct * 8).toInt()
            server.m_8767_(ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                count, 0.4, 0.5, 0.4, pct * 0.2 + 0.05)
        }

        if (newCharge >= maxCharge) {
            // Auto-fire at full charge goes through the same fireLaser path as a manual release,
            // and that path clears the beam flag.
            fireLaser(player, level)
        }
    }

    /** Syncs the player's power data to the client. */
    private fun sendEnergyDisplay(player: ServerPlayer, level: Int) {
        // The full power data is synced, which carries stored energy and charge for the client's
        // energy bar. The level argument is not used.
        SyncPowerDataPacket
            .fromPlayer(player)
            .messagePlayer(player)
    }

    // ── Fire laser ────────────────────────────────────────────────────────────

    private fun fireLaser(player: ServerPlayer, level: Int): Boolean {
        // Both the manual release and the auto-fire reach this method. The beam's strength comes
        // from the current charge divided by the level's maximum charge.
        val rawCharge = getCharge(player)
        val maxCharge = getMaxCharge(level)
        val pct = rawCharge / maxCharge
        val storedEnergy = getStoredEnergy(player)

        // Energy cost: scales up with charge percentage
        val energyCost = (pct * 100f).coerceAtLeast(5f)
        if (storedEnergy < 5f) {
            player.m_213846_(Component.m_237113_("§c⚡ Insufficient stored energy!"))
            setBeamActive(player, false)
            setCharge(player, 0f)
            return false
        }
        // When the pool holds less than the full cost, the beam still fires at the charged
        // strength and takes whatever is left.
        val actualCost = energyCost.coerceAtMost(storedEnergy)
        setStoredEnergy(player, (storedEnergy - actualCost).coerceAtLeast(0f))

        // Drain check — stop absorb if energy exhausted
        if (getStoredEnergy(player) <= 0f && isChargingMode(player)) {
            stopAbsorbMode(player, level, "§c⚡ Stored energy depleted!")
        }

        // Tier from charge %
        val maxTier = getMaxTier(level)
        // Example: 0.6 charge gives tier 2, and 0.8 gives tier 3. coerceAtMost then applies the
        // level cap, so a level 2 player at 0.8 fires tier 2.
        val tier = when {
            pct < 0.34f -> 1
            pct < 0.76f -> 2
            else        -> 3
        }.coerceAtMost(maxTier)

        val server = player.m_284548_()
        val eyePos = player.m_146892_()
        val look = player.m_20154_().m_82541_()
        val maxRange = 48.0

        // ── Block raycast ─────────────────────────────────────────────────────
        val fullEnd = eyePos.m_82549_(look.m_82490_(maxRange))
        val blockCtx = ClipContext(eyePos, fullEnd,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        val blockHit = server.m_45547_(blockCtx)
        // The beam stops at the first collider block within 48 blocks and ignores fluids. Entities
        // beyond that block are outside the damage box.
        val beamEnd: Vec3 = if (blockHit.m_6662_() == HitResult.Type.MISS) fullEnd
                            else blockHit.m_82450_()

        // ── Damage hitbox along the beam ──────────────────────────────────────
        val beamRadius = 0.5
        // This box only gathers candidates cheaply, because a diagonal beam's box covers far more
        // space than the beam itself. The per-entity clip test below does the real filtering.
        val beamAABB = AABB(eyePos, beamEnd).m_82400_(beamRadius)

        // Example: tier 3 at level 5 with a config multiplier of 1.0 deals 32 × 1.3 = 41.6 damage,
        // which the chat message shows as 41.
        val baseDmg = when (tier) { 1 -> 8f; 2 -> 18f; else -> 32f }
        val dmg = baseDmg * getDamageBonus(level) * ServerConfig.CONFIG.powerplexDamageMultiplier.get().toFloat()
        val damageSource = player.m_269291_().m_269075_(player)
        // Track which entity IDs were hit so we don't damage them twice in the AoE pass
        val hitIds = mutableSetOf<Int>()
        // Each entity's box is grown by the beam radius and clipped against the ray. Only entities
        // the 0.5-block-wide line starts in or actually passes through take damage and get tracked
        // in hitIds.
        val entities = server.m_6249_(player, beamAABB) { it.m_6084_() && it != player }
        entities.forEach { entity ->
            val box = entity.m_20191_().m_82400_(beamRadius)
            if (box.contains(eyePos) || box.m_82371_(eyePos, beamEnd).isPresent) {
                entity.m_6469_(damageSource, dmg)
                hitIds.add(entity.m_19879_())
                // Tier 2 and above also call m_20254_(4) on living entities that the beam hits.
                if (tier >= 2 && entity is LivingEntity) entity.m_20254_(4)
            }
        }

        // ── Effective impact point — entity hit takes priority over block ─────
        // If we hit an entity the lightning must land on it, not the block behind it.
        val effectiveImpact: Vec3 = if (hitIds.isNotEmpty()) {
            // When several entities are hit, the impact point is the one with the smallest
            // m_20270_ to the player, taken at half its m_20206_ above its Y position.
            val hitEntity = entities.filter { it.m_19879_() in hitIds }
                .minByOrNull { it.m_20270_(player) }
            hitEntity?.let { Vec3(it.m_20185_(), it.m_20186_() + it.m_20206_() * 0.5, it.m_20189_()) }
                ?: beamEnd
        } else {
            beamEnd
        }

        // ── Lightning visual along the beam ───────────────────────────────────
        spawnLightningBeam(server, eyePos, effectiveImpact, tier)

        // Visual-only lightning bolt at the impact point
        val lb = LightningBolt(EntityType.f_20465_, server)
        // The lightning bolt is placed at the impact point and flagged by m_20874_(true) before it
        // is added to the world.
        lb.m_20219_(effectiveImpact)
        lb.m_20874_(true) // cosmetic only
        server.m_7967_(lb)

        // AoE at impact — L3+ explosion, 3-second immunity applied
        if (level >= 3 && pct > 0.5f) {
            // Grant immunity so player isn't hurt by their own blast
            setPowerData(player, BLAST_IMMUNE_KEY, System.currentTimeMillis() + 3000L)
            // The radius grows from 3.75 at just over 50% charge to 5.0 at full charge.
            val blastRadius = 2.5f + pct * 2.5f
            server.m_255391_(
                null,
                effectiveImpact.f_82479_,
                effectiveImpact.f_82480_,
                effectiveImpact.f_82481_,
                blastRadius,
                false,
                Level.ExplosionInteraction.MOB
            )
        }

        // AoE splash tier 3
        if (tier == 3) {
            // The splash requires tier 3, which itself needs level 3 or higher and more than 75%
            // charge.
            server.m_8767_(ParticleTypes.f_123813_, effectiveImpact.f_82479_, effectiveImpact.f_82480_, effectiveImpact.f_82481_, 3, 0.3, 0.3, 0.3, 0.0)
            // Entities already damaged by the beam are skipped through hitIds, so no entity takes
            // both hits. Everything else in the 6-block box around the impact takes half the beam
            // damage.
            val splashAABB = AABB.m_165882_(effectiveImpact, 6.0, 6.0, 6.0)
            server.m_6249_(player, splashAABB) { it.m_6084_() && it != player }.forEach { e ->
                if (e.m_19879_() !in hitIds) e.m_6469_(damageSource, dmg * 0.5f)
            }
        }

        // Block FE charging
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            // FE is only offered when the raycast stopped on a block. If an entity was hit in
            // front of that block, the block still receives the energy.
            val be = server.m_7702_(blockHit.m_82425_())
            be?.getCapability(ForgeCapabilities.ENERGY)?.ifPresent { storage ->
                if (storage.canReceive()) {
                    // receiveEnergy is called with simulate set to false, so the energy is
                    // actually transferred. The chat message reports the amount the block
                    // accepted, not the amount offered.
                    val feToGive = (pct * getMaxFECharge(level)).toInt()
                    val received = storage.receiveEnergy(feToGive, false)
                    if (received > 0) {
                        player.m_213846_(
                            Component.m_237113_("§e⚡ Charged §f$received FE §7into the block")
                        )
                    }
                }
            }
        }

        val pitch = when (tier) { 1 -> 1.6f; 2 -> 1.2f; else -> 0.8f }
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2f, pitch)
        server.m_5594_(null, BlockPos.m_274446_(effectiveImpact), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.2f, 1.0f)

        // Charge and the beam flag are cleared only after all effects have run. The early-exit
        // path above clears them as well, so every return leaves the beam inactive.
        setCharge(player, 0f)
        setBeamActive(player, false)

        val blastMsg = if (level >= 3 && pct > 0.5f) " §c[BLAST]" else ""
        player.m_213846_(Component.m_237113_(buildString {
            append("§e⚡ Tier $tier — §f${dmg.toInt()} dmg$blastMsg")
        }))
        grantXP(player, getXPGain(PowerUsageContext.activate(player)))
        return true
    }

    // ── Aerial Slam ───────────────────────────────────────────────────────────

    private fun primeAerialSlam(player: ServerPlayer, level: Int): Boolean {
        // This check only gates priming. No energy is spent until executeAerialSlam runs.
        if (getStoredEnergy(player) < AERIAL_SLAM_COST) {
            player.m_213846_(Component.m_237113_("§c⚡ Not enough stored energy for Aerial Slam! §7(need 50)"))
            return false
        }
        // The priming timestamp starts the 10 s window that isAerialPrimed enforces.
        setPowerData(player, AERIAL_PRIMED_KEY, true)
        setPowerData(player, AERIAL_PRIMED_AT_KEY, System.currentTimeMillis())
        player.m_213846_(Component.m_237113_("§e⚡ Aerial Slam primed!"))
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11737_, SoundSource.PLAYERS, 0.7f, 1.8f)
        return true
    }

    /**
     * Reading the state can change it: an expired priming is cleared here, so after the 10 s
     * window later checks read the flag as false.
     */
    fun isAerialPrimed(player: ServerPlayer): Boolean {
        if (!getPowerDataBoolean(player, AERIAL_PRIMED_KEY, false)) return false
        val at = getPowerDataLong(player, AERIAL_PRIMED_AT_KEY, 0L)
        if (System.currentTimeMillis() - at > AERIAL_TIMEOUT_MS) {
            setPowerData(player, AERIAL_PRIMED_KEY, false)
            return false
        }
        return true
    }

    /**
     * The primed flag is cleared before the energy re-check. If the pool has dropped below 50
     * since priming, the slam does nothing but is still consumed.
     */
    fun executeAerialSlam(player: ServerPlayer, level: Int) {
        if (!isAerialPrimed(player)) return
        setPowerData(player, AERIAL_PRIMED_KEY, false)

        val energy = getStoredEnergy(player)
        if (energy < AERIAL_SLAM_COST) return
        setStoredEnergy(player, energy - AERIAL_SLAM_COST)

        val server = player.m_284548_()
        val radius = getAerialRadius(level)

        // Damage LivingEntities in radius
        val aabb = AABB.m_165882_(player.m_20182_(), radius * 2, radius * 2, radius * 2)
        val targets = server.m_6249_(player, aabb) { it is LivingEntity && it.m_6084_() && it != player && it.m_20270_(player) <= radius }
        val dmg = 10f * getDamageBonus(level) *
            ServerConfig.CONFIG.powerplexDamageMultiplier.get().toFloat()
        val dmgSrc = player.m_269291_().m_269075_(player)
        targets.forEach { e ->
            val le = e as LivingEntity
            le.m_6469_(dmgSrc, dmg)
            val dir = le.m_20182_().m_82546_(player.m_20182_()).m_82541_()
            // Each target gets damage, then an m_147240_ call with strength 2.0 using the negated
            // horizontal components of the vector from the player to the target, then a 100-tick
            // m_19610_ effect.
            le.m_147240_(2.0, -dir.f_82479_, -dir.f_82481_)
            le.m_7292_(MobEffectInstance(MobEffects.f_19610_, 100, 0, false, true))
        }

        // Visual-only lightning at the player
        val lb = LightningBolt(EntityType.f_20465_, server)
        // The slam's lightning is placed at the player's block position, not at the exact
        // coordinates.
        lb.m_20219_(Vec3.m_82539_(player.m_20183_()))
        lb.m_20874_(true) // cosmetic only
        server.m_7967_(lb)

        // Visual: explosion particles + sound
        server.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 3, 0.5, 0.0, 0.5, 0.0)
        server.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 80, radius * 0.7, 0.5, radius * 0.7, 0.5)
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.5f, 1.0f)

        grantXP(player, getXPGain(PowerUsageContext.activate(player)))
    }

    // ── Lightning beam rendering ──────────────────────────────────────────────

    private fun spawnLightningBeam(level: ServerLevel, start: Vec3, end: Vec3, tier: Int) {
        // Draws the beam as particles along a jagged path from start to end. A span shorter than
        // 0.001 draws nothing.
        val fullVec = end.m_82546_(start)
        val fullLen = fullVec.m_82553_()
        if (fullLen < 0.001) return

        val dir = fullVec.m_82541_()
        // The helper axis is switched when the direction is nearly vertical, so the cross product
        // never collapses toward zero length.
        val perp1 = if (abs(dir.f_82480_) < 0.9) Vec3(0.0, 1.0, 0.0)
                    else Vec3(1.0, 0.0, 0.0)
        // u and v are unit vectors perpendicular to the beam and to each other. Jitter is applied
        // along them so the bolt wanders sideways without moving along the beam.
        val u = dir.m_82537_(perp1).m_82541_()
        val v = dir.m_82537_(u).m_82541_()
        val rng = level.f_46441_

        // Tier controls noise radius
        val noise = when (tier) { 1 -> 0.20; 2 -> 0.35; else -> 0.55 }
        val segLen = 1.4
        // Example: a 48-block beam gives 34 segments, and a very short beam still gets 4.
        val segCount = (fullLen / segLen).toInt().coerceAtLeast(4)

        // ── Main bolt ─────────────────────────────────────────────────────────
        var current = start
        for (i in 1..segCount) {
            val t = i.toDouble() / segCount.toDouble()
            val base = start.m_82549_(dir.m_82490_(fullLen * t))
            // Intermediate points are offset by up to ±noise on each of u and v. The final point
            // is pinned to end, so the bolt always finishes exactly at the impact.
            val next = if (i == segCount) end else base
                .m_82549_(u.m_82490_((rng.m_188500_() - 0.5) * 2 * noise))
                .m_82549_(v.m_82490_((rng.m_188500_() - 0.5) * 2 * noise))
            drawSegment(level, current, next, tier)

            // Branch forks at higher tiers
            if (tier >= 3 && i in 2 until segCount && rng.m_188501_() < 0.35f) {
                val bLen = (1.0 + rng.m_188500_() * 1.5)
                val bDir = u.m_82490_((rng.m_188500_() - 0.5) * 2.0)
                    .m_82549_(v.m_82490_((rng.m_188500_() - 0.5) * 2.0))
                    .m_82549_(dir.m_82490_(0.3))
                    .m_82541_()
                drawSegment(level, current, current.m_82549_(bDir.m_82490_(bLen)), 1)
            }
            current = next
        }

    }

    /**
     * Places particles about 4 per block along the line. The loop includes both endpoints, so a
     * 1.4-block segment gives 5 steps and 6 positions.
     */
    private fun drawSegment(level: ServerLevel, from: Vec3, to: Vec3, tier: Int) {
        val diff = to.m_82546_(from)
        val len = diff.m_82553_()
        if (len < 0.001) return
        val steps = (len * 4.0).toInt().coerceAtLeast(2)
        val stepVec = diff.m_82490_(1.0 / steps)
        for (s in 0..steps) {
            val pos = from.m_82549_(stepVec.m_82490_(s.toDouble()))
            level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
            level.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, if (tier >= 3) 2 else 1, 0.04, 0.04, 0.04, 0.0)
        }
    }

    // ── State accessors ───────────────────────────────────────────────────────

    fun isChargingMode(player: ServerPlayer) = getPowerDataBoolean(player, CHARGING_MODE_KEY, false)
    /**
     * The setters are private, so the state changes only inside this class, while the getters are
     * public for outside callers.
     */
    private fun setChargingMode(player: ServerPlayer, value: Boolean) = setPowerData(player, CHARGING_MODE_KEY, value)

    fun getCharge(player: ServerPlayer) = getPowerDataFloat(player, CHARGE_KEY, 0f)
    private fun setCharge(player: ServerPlayer, value: Float) = setPowerData(player, CHARGE_KEY, value)

    fun isBeamActive(player: ServerPlayer) = getPowerDataBoolean(player, BEAM_ACTIVE_KEY, false)
    private fun setBeamActive(player: ServerPlayer, value: Boolean) = setPowerData(player, BEAM_ACTIVE_KEY, value)

    fun getStoredEnergy(player: ServerPlayer) = getPowerDataFloat(player, STORED_ENERGY_KEY, 0f)
    private fun setStoredEnergy(player: ServerPlayer, value: Float) = setPowerData(player, STORED_ENERGY_KEY, value)
    /**
     * This is an alias for isAerialPrimed, so it too clears a priming that has expired.
     */
    fun isAerialActive(player: ServerPlayer) = isAerialPrimed(player)
}
