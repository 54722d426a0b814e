package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.entity.LaserBeamEntity
import melvelio.mods.geneticscompoundvedition.registry.ModEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.capabilities.ForgeCapabilities

/**
 * Electrokinesis Power - Control and generate electricity.
 *
 * Standing: fire a continuous electric beam.
 * - Damages and slows entities in its path, charges FE entities and blocks it hits
 * - Levels 1-4 overheat after 5-15 seconds of continuous use
 *
 * Crouching: lightning strike at the player's position.
 * - Grants regeneration; longer and with extra effects during storms
 * - Charges FE items in the inventory
 *
 * Crouching with an FE item in the offhand: charges that item.
 */
class ElectrokinesisPower : ToggledPower() {

    override val id = OtherUtil.modResource("electrokinesis")

    override val displayName: MutableComponent =
        Component.m_237113_("Electrokinesis")

    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Fire continuous electric beam from your hands"),
        Component.m_237113_("Crouch during storm to attract lightning"),
        Component.m_237113_("Charge FE items in offhand (crouch + power)")
    )

    override val icon = OtherUtil.modResource("textures/power/electrokinesis.png")
    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.A
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Default cost values
        return PowerCost()
    }

    /**
     * These values are milliseconds. They are also used as the toggle cooldown after a
     * hunger-forced stop.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 3000L   // 3 seconds
            2 -> 2500L   // 2.5 seconds
            3 -> 2000L   // 2 seconds
            4 -> 1500L   // 1.5 seconds
            5 -> 1000L   // 1 second
            else -> 3000L
        }
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        val isCrouching = player.m_6047_()

        // Crouching - off-hand charging or lightning strike
        if (isCrouching) {
            // Off-hand charging - always allow
            if (hasFEItemInOffhand(player)) {
                return PowerActivationResult.Success
            }
            // Lightning strike - check cooldown
            val lightningCooldownKey = "${id.m_135815_()}_lightning"
            // This key is separate from the "_toggle" key used for the beam, so lightning and beam
            // cooldowns do not block each other. Offhand charging, checked first, has no cooldown
            // at all.
            if (isOnCooldown(player, lightningCooldownKey)) {
                // Integer division truncates, so 1500 ms remaining shows as "1s".
                val remaining = getRemainingCooldown(player, lightningCooldownKey) / 1000
                return PowerActivationResult.Failure(
                    Component.m_237113_("Lightning cooldown: ${remaining}s")
                )
            }
            return PowerActivationResult.Success
        }

        // Standing - regular toggle checks
        return super.canActivate(player, level)
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return false
        val isCrouching = player.m_6047_()

        // Crouching - off-hand charging or lightning strike (one-time, don't stay toggled)
        if (isCrouching) {
            // The offhand check comes first, matching canActivate: a chargeable offhand item
            // always wins over a lightning strike. Returning false keeps the power from staying
            // toggled.
            if (hasFEItemInOffhand(player)) {
                chargeOffhandItem(player, level)
                // Don't toggle on for off-hand charging - it's a one-time action
                return false
            } else {
                executeLightningStrike(player, serverLevel, level)
                // Don't toggle on for lightning strike - it's instant
                return false
            }
        }

        // Standing - electric beam (can stay toggled)
        // Play activation sound
        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_,
            SoundSource.PLAYERS, 0.8f, 1.5f)

        // Start looping sound
        val soundId = ModSounds.ELECTRO_LOOP.get()
        // The START and STOP packets share LOOP_KEY, so the stop matches this loop.
        LoopingSoundPacket(
            player.m_20148_(), LOOP_KEY, getSoundId(soundId),
            LoopingSoundPacket.Action.START, LOOP_VOLUME, 1.0f
        ).messageTrackingAndSelf(player)

        player.m_213846_(Component.m_237113_("§b⚡ Electric beam activated!"))
        return true
    }

    override fun onToggleOff(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return

        // Play deactivation sound
        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_,
            SoundSource.PLAYERS, 0.5f, 0.8f)

        // Stop looping sound
        val soundId = ModSounds.ELECTRO_LOOP.get()
        // The stop is delayed by STOP_DELAY_MS (200 ms).
        LoopingSoundPacket(
            player.m_20148_(), LOOP_KEY, getSoundId(soundId),
            LoopingSoundPacket.Action.STOP, LOOP_VOLUME, 1.0f, STOP_DELAY_MS
        ).messageTrackingAndSelf(player)

        // Forget the beam entity
        clearBeamEntity(player)

        player.m_213846_(Component.m_237113_("§b⚡ Electric beam deactivated"))
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Lightning immunity - always applies
        applyLightningImmunity(player)

        // Fire is cleared every tick, before the toggle handling, whether or not the beam is
        // active.
        super.tick(player, level)
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return

        // Check duration limit (only if has max duration)
        val duration = getCurrentActivationDuration(player)
        val maxDuration = getMaxBeamDuration(level)
        // A maximum of 0 means no limit, so only level 5 skips this check. Duration and limit are
        // both in milliseconds: at level 1 the beam overheats on the first tick after 5000 ms of
        // use.
        if (maxDuration > 0L && duration > maxDuration) {
            // Overheat - duration exceeded
            triggerOverheat(player, level)
            // Return before firing, so no damage is dealt on the tick that overheats.
            // triggerOverheat has already toggled the power off.
            return
        }

        // Check hunger
        if (player.m_36324_().m_38702_() <= 0) {
            player.m_213846_(Component.m_237113_("§cToo hungry to maintain the electric beam!"))
            onToggleOff(player, level)
            // onToggleOff stops the loop sound and forgets the beam id. Only then is the power
            // marked inactive, and the toggle cooldown is set from the level-based table.
            setActive(player, false)
            // Set cooldown for toggle
            setCooldown(player, "${id.m_135815_()}_toggle", getCooldownDuration(player, level))
            return
        }

        // Fire electric beam
        fireElectricBeam(player, serverLevel, level)

        // Hunger drain (every second, every 2 seconds at power 5)
        // No drain in creative
        val hungerDrainInterval = if (level >= 5) 40L else 20L
        // This uses game time, not activation time, so the first drain can come less than a full
        // interval after activation. At level 5 one food point is lost every 40 ticks (2 s),
        // otherwise every 20 ticks (1 s). The value is clamped at 0.
        if (serverLevel.m_46467_() % hungerDrainInterval == 0L) {
            if (!player.m_150110_().f_35937_) {
                player.m_36324_().m_38705_((player.m_36324_().m_38702_() - 1).coerceAtLeast(0))
            }
        }
    }

    /**
     * Fires the electric beam - handles damage, charging, and particles.
     */
    private fun fireElectricBeam(player: ServerPlayer, serverLevel: ServerLevel, powerLevel: Int) {
        val eyePos = player.m_146892_()
        val lookVec = player.m_20154_().m_82541_()
        val range = getRange(powerLevel)
        val endPos = eyePos.m_82549_(lookVec.m_82490_(range))

        // Raycast for blocks
        val blockHit = serverLevel.m_45547_(
            ClipContext(eyePos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        )
        // On a miss the beam runs the full range. Otherwise it stops at the block face, so
        // entities behind the block are never hit.
        val actualEnd = if (blockHit.m_6662_() == HitResult.Type.MISS) endPos else blockHit.m_82450_()

        // Find entities in beam path - use actualEnd for dynamic beam length
        val beamRadius = 0.5
        // This is a broad-phase box around the whole segment, grown by the beam radius. It can
        // include entities far from the line when the beam runs diagonally. The per-entity clip
        // check below filters those out.
        val hitbox = AABB(eyePos, actualEnd).m_82400_(beamRadius)
        val entities = serverLevel.m_6249_(player, hitbox) { entity ->
            entity.m_6084_() && entity != player
        }

        // Apply damage and charging to entities
        val damage = getDamagePerTick(powerLevel)

        for (entity in entities) {
            // Check if entity's hitbox intersects with beam line
            val entityBounds = entity.m_20191_().m_82400_(beamRadius)
            // Each entity's box is grown by the same 0.5 and clipped against the segment. A hit
            // therefore means the beam line starts or passes within 0.5 blocks of the entity's box.
            val intersectResult = entityBounds.m_82371_(eyePos, actualEnd)

            if (entityBounds.contains(eyePos) || intersectResult.isPresent()) {
                // Damage entity
                entity.m_6469_(player.m_269291_().m_269548_(), damage)

                // Apply momentary slowness for living entities (1 second)
                if (entity is LivingEntity) {
                    // Only refresh every second (20 ticks) to avoid spamming
                    if (serverLevel.m_46467_() % 20L == 0L) {
                        // A 20-tick slowness refreshed every 20 game ticks keeps a target slowed
                        // for as long as it stays in the beam.
                        entity.m_7292_(MobEffectInstance(
                            MobEffects.f_19597_,
                            20,  // 1 second duration
                            0,   // amplifier 0 (level 1)
                            false, false, false  // ambient, visible, show icon
                        ))
                    }
                }

                // Try to charge entity (if it has energy storage)
                tryChargeEntity(entity, powerLevel)
            }
        }

        // Update laser beam entity (create if missing)
        updateBeamEntity(player, serverLevel, eyePos, actualEnd)

        // Impact particles at end
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            spawnImpactParticles(serverLevel, actualEnd)

            // Try to charge block entity (battery, machine)
            val hitPos = blockHit.m_82425_()
            tryChargeBlock(serverLevel, hitPos, powerLevel)
        }
    }

    /**
     * Spawns electric beam particles from player to target.
     */
    private fun spawnElectricBeamParticles(level: ServerLevel, start: Vec3, end: Vec3) {
        val steps = 16
        val delta = end.m_82546_(start).m_82490_(1.0 / steps)

        for (i in 0..steps) {
            val pos = start.m_82549_(delta.m_82490_(i.toDouble()))

            // Electric sparks
            level.m_8767_(
                ParticleTypes.f_175830_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                2, 0.05, 0.05, 0.05, 0.0
            )

            // Extra particle on every other step
            if (i % 2 == 0) {
                level.m_8767_(
                    ParticleTypes.f_123745_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    1, 0.02, 0.02, 0.02, 0.0
                )
            }
        }
    }

    /**
     * Spawns impact particles at beam endpoint.
     */
    private fun spawnImpactParticles(level: ServerLevel, pos: Vec3) {
        level.m_8767_(
            ParticleTypes.f_175830_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_,
            10, 0.2, 0.2, 0.2, 0.1
        )
    }

    /**
     * Executes a lightning strike at the player's position.
     * Effects, charging and cooldown are stronger during storms.
     */
    private fun executeLightningStrike(player: ServerPlayer, level: ServerLevel, powerLevel: Int) {
        val isInStorm = isInStorm(player)

        // Summon lightning bolt at player's position
        val lightning = EntityType.f_20465_.m_20615_(level) ?: return
        lightning.m_20219_(Vec3.m_82539_(player.m_20183_()))
        lightning.m_20874_(false)
        level.m_7967_(lightning)

        // Get regeneration effect from power level
        val duration = if (isInStorm) {
            getStormRegenDuration(powerLevel)
        } else {
            // With the shared 1200-tick base, this gives 600 ticks (30 s) outside a storm. In a
            // storm it is 1200 ticks, and the extra effects last 600 ticks.
            getStormRegenDuration(powerLevel) / 2  // Half duration outside storms
        }
        val amplifier = getStormRegenAmplifier(powerLevel)

        // Apply regeneration (base effect from power level)
        player.m_7292_(MobEffectInstance(
            MobEffects.f_19605_,
            duration,
            amplifier,
            false, true, true  // ambient=false, visible=true, show icon=true
        ))

        // Additional effects during storms
        // Power 4+
        if (powerLevel >= 4 && isInStorm) {
            player.m_7292_(MobEffectInstance(
                MobEffects.f_19606_,
                duration / 2,
                0,  // Level 1 (amplifier 0)
                false, true, true
            ))
        }
        // Power 5
        if (powerLevel >= 5 && isInStorm) {
            player.m_7292_(MobEffectInstance(
                MobEffects.f_19600_,
                duration / 2,
                0,  // Level 1 (amplifier 0)
                false, true, true
            ))
        }

        // Charge all FE items immediately
        val chargeMultiplier = if (isInStorm) 3 else 1  // 3x in storms, 1x otherwise
        // Every chargeable stack receives the full amount independently. For example, at level 3
        // in a storm that is 15000 × 3 = 45000 FE per item.
        chargeAllFEItemsWithMultiplier(player, powerLevel, chargeMultiplier)

        // Set cooldown for lightning strike
        val lightningCooldownKey = "${id.m_135815_()}_lightning"
        val cooldown = if (isInStorm) {
            // This gives 90000 ms (90 s) in a storm and 180000 ms otherwise.
            getStormCooldown(powerLevel) / 2  // Half cooldown in storms
        } else {
            getStormCooldown(powerLevel)
        }
        setCooldown(player, lightningCooldownKey, cooldown)

        val message = if (isInStorm) {
            "§b⚡ Storm lightning absorbed! Enhanced regeneration granted."
        } else {
            "§b⚡ Lightning strike! Regeneration granted."
        }
        player.m_213846_(Component.m_237113_(message))
    }

    /**
     * Charges all FE items in player's inventory with power-based amount × multiplier.
     */
    private fun chargeAllFEItemsWithMultiplier(player: ServerPlayer, powerLevel: Int, multiplier: Int) {
        val chargeAmount = getEnergyChargeAmount(powerLevel) * multiplier

        // Check offhand item
        val offhand = player.m_21206_()
        // The offhand is charged separately from the inventory slot loop below.
        chargeItem(offhand, chargeAmount)

        // Check all inventory slots
        for (i in 0 until player.m_150109_().m_6643_()) {
            val stack = player.m_150109_().m_8020_(i)
            chargeItem(stack, chargeAmount)
        }
    }

    /**
     * Charges the FE item in player's offhand with power-based amount.
     */
    private fun chargeOffhandItem(player: ServerPlayer, powerLevel: Int) {
        val stack = player.m_21206_()
        // An empty offhand returns with no message and no sound.
        if (stack.m_41619_()) return

        val chargeAmount = getEnergyChargeAmount(powerLevel)
        val transferred = chargeItem(stack, chargeAmount)

        if (transferred > 0) {
            // Visual feedback
            val serverLevel = player.m_9236_() as? ServerLevel
            serverLevel?.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.5f, 1.5f)

            serverLevel?.m_8767_(
                ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                20, 0.3, 0.5, 0.3, 0.1
            )

            player.m_213846_(Component.m_237113_("§b⚡ Charged $transferred FE to ${stack.m_41786_().string}"))
        } else {
            // This covers both a storage that refuses input and one that accepted 0 FE, for
            // example because it is already full.
            player.m_213846_(Component.m_237113_("§cItem cannot receive energy or is full!"))
        }
    }

    /**
     * Tries to charge an entity's energy storage (if it has one).
     */
    private fun tryChargeEntity(entity: Entity, powerLevel: Int) {
        entity.getCapability(ForgeCapabilities.ENERGY).ifPresent { storage ->
            if (storage.canReceive()) {
                // Integer division gives a per-tick share of the charge amount. At level 1 that is
                // 1000 / 20 = 50 FE per tick, or about 1000 FE per second.
                val chargeAmount = getEnergyChargeAmount(powerLevel) / 20  // Per tick amount
                storage.receiveEnergy(chargeAmount, false)
            }
        }
    }

    /**
     * Checks if player has an FE item in their offhand.
     */
    private fun hasFEItemInOffhand(player: ServerPlayer): Boolean {
        val stack = player.m_21206_()
        if (stack.m_41619_()) return false

        var hasFE = false
        // True only when an energy capability is present and reports canReceive. A full item still
        // passes, and chargeOffhandItem then reports it.
        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent { storage ->
            hasFE = storage.canReceive()
        }
        return hasFE
    }

    /**
     * Charges an item from power-based amount.
     * Returns the amount transferred, or 0 if the item is not an FE item.
     */
    private fun chargeItem(itemStack: ItemStack, amount: Int): Int {
        if (itemStack.m_41619_()) return 0

        var transferred = 0
        itemStack.getCapability(ForgeCapabilities.ENERGY).ifPresent { storage ->
            if (storage.canReceive()) {
                // This is the amount the storage accepted, which may be less than requested.
                transferred = storage.receiveEnergy(amount, false)
            }
        }
        return transferred
    }

    /**
     * Clears the player's remaining fire ticks so lightning doesn't keep burning them.
     */
    private fun applyLightningImmunity(player: ServerPlayer) {
        if (player.m_20094_() > 0) {
            player.m_7311_(0)
        }
    }

    /**
     * Checks if there's a storm at the player's location (open sky).
     */
    private fun isInStorm(player: ServerPlayer): Boolean {
        val level = player.m_9236_()
        // Rain alone is not enough: the player's block must also see the sky.
        return level.m_46470_() && level.m_45527_(player.m_20183_())
    }

    /**
     * Triggers overheat state when duration maxes out.
     */
    private fun triggerOverheat(player: ServerPlayer, level: Int) {
        onToggleOff(player, level)
        setActive(player, false)

        // Set toggle cooldown (10 seconds)
        val cooldownKey = "${id.m_135815_()}_toggle"
        // The overheat cooldown is a fixed 10 s at every level. The overheat mark is wall-clock
        // time, 2000 ms from now.
        setCooldown(player, cooldownKey, 10000L)

        // Overheat lasts 2 seconds
        setPowerData(player, OVERHEAT_UNTIL_KEY, System.currentTimeMillis() + 2000L)

        player.m_213846_(Component.m_237113_("§c⚡ Electric beam overheated!"))
    }

    // --- Level-scaled values ---

    private fun getRange(level: Int): Double {
        // Range is in blocks along the look vector. The beam is cut short by the first collider
        // block.
        return when (level) {
            1 -> 32.0
            2 -> 40.0
            3 -> 48.0
            4 -> 56.0
            5 -> 64.0
            else -> 32.0
        }
    }

    private fun getDamagePerTick(level: Int): Float {
        return when (level) {
            1 -> 0.1f   // ~2 DPS (1.0 per 10 ticks)
            2 -> 0.15f
            3 -> 0.2f
            4 -> 0.25f
            5 -> 0.3f   // ~6 DPS
            else -> 0.1f
        }
    }

    private fun getHungerDrainPerSecond(level: Int): Int {
        // Level 5 has no hunger drain
        return if (level == 5) 0 else 1
    }

    private fun getMaxBeamDuration(level: Int): Long {
        // Maximum beam duration per power level (in milliseconds)
        return when (level) {
            1 -> 5000L   // 5 seconds max
            2 -> 7000L   // 7 seconds max
            3 -> 10000L  // 10 seconds max
            4 -> 15000L  // 15 seconds max
            5 -> 0L      // Unlimited
            else -> 5000L
        }
    }

    /**
     * Every level currently returns the same 1200 ticks.
     */
    private fun getStormRegenDuration(level: Int): Int {
        // Regeneration effect duration when absorbing lightning (in ticks, 20 ticks = 1 second)
        return when (level) {
            1 -> 1200   // 1 minute
            2 -> 1200
            3 -> 1200
            4 -> 1200
            5 -> 1200
            else -> 1200
        }
    }

    private fun getStormRegenAmplifier(level: Int): Int {
        // Regeneration level (0 = level 1, 1 = level 2)
        return when (level) {
            1, 2, 3 -> 0   // Regen I
            4, 5 -> 1      // Regen II
            else -> 0
        }
    }

    private fun getStormCooldown(level: Int): Long {
        // Base cooldown between lightning strikes
        return 180000L  // 3 minutes (180 seconds)
    }

    /**
     * The full amount is used for lightning and offhand charging. Beam charging uses one twentieth
     * of it per tick.
     */
    private fun getEnergyChargeAmount(level: Int): Int {
        // Energy amount per charge
        return when (level) {
            1 -> 1000      // 1k FE
            2 -> 5000      // 5k FE
            3 -> 15000     // 15k FE
            4 -> 50000     // 50k FE
            5 -> 100000    // 100k FE
            else -> 1000
        }
    }

    /**
     * Updates or creates the laser beam entity for rendering.
     */
    private fun updateBeamEntity(player: ServerPlayer, level: ServerLevel, start: Vec3, end: Vec3) {
        val existingId = getPowerDataInt(player, BEAM_ENTITY_ID_KEY, -1)
        // Any stored id of 0 or below counts as "no beam" and a new entity is spawned. This
        // includes the -1 written by clearBeamEntity.
        var beam = if (existingId > 0) {
            level.m_6815_(existingId) as? LaserBeamEntity
        } else null

        // A dead or unloaded beam is replaced rather than revived. The new id overwrites the
        // stored one.
        if (beam == null || !beam.m_6084_()) {
            // Create new beam entity
            beam = LaserBeamEntity(ModEntityTypes.LASER_BEAM.get(), level)
            beam.setStartEnd(start, end)
            // Blue-white Electro color
            beam.setColor(0.2f, 0.6f, 1.0f, 0.9f)
            beam.setCentered(true)
            level.m_7967_(beam)
            // The entity id is stored so that later ticks move this beam instead of spawning
            // another.
            setPowerData(player, BEAM_ENTITY_ID_KEY, beam.m_19879_())
        } else {
            // Update existing beam
            beam.setStartEnd(start, end)
        }
    }

    /**
     * Clears the stored beam entity ID.
     */
    private fun clearBeamEntity(player: ServerPlayer) {
        // Only the stored id is reset here. The next activation then spawns a fresh beam entity
        // instead of looking up the old id.
        setPowerData(player, BEAM_ENTITY_ID_KEY, -1)
    }

    /**
     * Tries to charge a block entity's energy storage (if it has one).
     */
    private fun tryChargeBlock(level: ServerLevel, pos: BlockPos, powerLevel: Int) {
        val blockEntity = level.m_7702_(pos) ?: return

        // Try all sides for energy capability
        val sides = listOf(
            null,  // No side specified
            Direction.UP,
            Direction.DOWN,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.EAST,
            Direction.WEST
        )

        var charged = false
        for (side in sides) {
            // The unsided capability is tried first, then each face. The loop stops at the first
            // side that actually accepts energy, so at most one share is delivered per tick. A
            // side that accepts 0 FE falls through to the next.
            blockEntity.getCapability(ForgeCapabilities.ENERGY, side).ifPresent { storage ->
                if (storage.canReceive()) {
                    val chargeAmount = getEnergyChargeAmount(powerLevel) / 20  // Per tick amount
                    val received = storage.receiveEnergy(chargeAmount, false)
                    if (received > 0) {
                        charged = true
                    }
                }
            }
            if (charged) break
        }

        // Add particles if charged something
        if (charged && level.m_46467_() % 10L == 0L) {
            level.m_8767_(
                ParticleTypes.f_175830_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                8, 0.3, 0.2, 0.3, 0.05
            )
        }
    }

    /**
     * Gets the sound ID string from a SoundEvent.
     */
    private fun getSoundId(sound: SoundEvent): String {
        return BuiltInRegistries.f_256894_.m_7981_(sound).toString()
    }

    companion object {
        // Constants
        private const val OVERHEAT_UNTIL_KEY = "electro_overheat_until"
        /**
         * This is the key for the per-player power data that holds the beam entity id. The value
         * -1 means none.
         */
        private const val BEAM_ENTITY_ID_KEY = "electro_beam_entity_id"
        private const val LOOP_KEY = "electrokinesis"
        private const val LOOP_VOLUME = 0.5f
        private const val STOP_DELAY_MS = 200L
    }
}
