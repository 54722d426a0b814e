/*
 * Runs a toggled laser-eyes power for a server player. Turning it on plays an opening sound and
 * starts a looping sound for the player and tracking clients; turning it off plays a closing
 * sound, stops that loop after a short delay and forgets the beam entity. On each active tick the
 * power first checks the per-level duration cap (overheat) and the player's food. It then chooses
 * precision, wide or normal mode from crouching and sprinting, and fires a 64-block ray that
 * damages entities on a tick interval, moves a beam entity and works on the block it hits.
 * Per-player state is held in power data under the companion keys: beam entity id, block target,
 * overheat deadline and colour.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.entity.LaserBeamEntity
import melvelio.mods.geneticscompoundvedition.mixin.AbstractFurnaceAccessor
import melvelio.mods.geneticscompoundvedition.registry.ModEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.SimpleContainer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.crafting.RecipeType
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.common.ForgeHooks

/**
 * LASER EYES POWER
 * Continuous laser beam from eyes with damage/hunger tiers.
 */
class LaserEyesPower : ToggledPower() {

    /**
     * id.path also builds the "_toggle" cooldown key that the hunger and overheat shutdowns set.
     */
    override val id: ResourceLocation = OtherUtil.modResource("laser_eyes")
    override val displayName: MutableComponent = Component.literal("Laser Eyes")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Fire a continuous heat beam from your eyes"),
        Component.literal("Crouch for precision mode")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/laser_eyes.png")
    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.A
    override val maxLevel = 5

    /**
     * Returns a default-constructed PowerCost for every level; the running cost charged by this
     * power is food, taken in onActiveTick.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Cooldown in milliseconds, falling from 2000 at levels 1–2 to 500 at level 5, with 2000 for
     * out-of-range levels. Only the hunger shutdown uses it; overheat sets a fixed 15000.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 2000L
            2 -> 2000L
            3 -> 1500L
            4 -> 1000L
            5 -> 500L
            else -> 2000L
        }
    }

    /**
     * Volumes are scaled by level: at level 4, start is 0.8 × 0.7 = 0.56 and loop is 0.35 × 0.7 =
     * 0.245. The loop is identified by the player uuid plus LOOP_KEY, so the STOP sent in
     * onToggleOff addresses the same loop.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        val soundSet = getSoundSet(level)
        val volumeScale = getVolumeScale(level)
        playSound(player, soundSet.start, START_VOLUME * volumeScale, 1.0f)
        val playerId = player.uuid
        LoopingSoundPacket(
            playerId,
            LOOP_KEY,
            getSoundId(soundSet.loop),
            LoopingSoundPacket.Action.START,
            LOOP_VOLUME * volumeScale,
            1.0f
        ).messageTrackingAndSelf(player)
        return true
    }

    /**
     * Uses the same level's sound set so the STOP names the loop sound that was started. Clearing
     * the beam only resets the stored id to -1, which makes the next updateBeamEntity spawn a new
     * beam.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        val soundSet = getSoundSet(level)
        val volumeScale = getVolumeScale(level)
        playSound(player, soundSet.end, END_VOLUME * volumeScale, 1.0f)
        val playerId = player.uuid
        LoopingSoundPacket(
            playerId,
            LOOP_KEY,
            getSoundId(soundSet.loop),
            LoopingSoundPacket.Action.STOP,
            LOOP_VOLUME * volumeScale,
            1.0f,
            STOP_DELAY_MS
        ).messageTrackingAndSelf(player)
        clearBeamEntity(player)
    }

    /**
     * Applies night vision and any pending overheat burn, then delegates to the base tick; the
     * burn does nothing unless a deadline set by triggerOverheat is still in the future.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        applyNightVision(player)
        applyOverheatDamage(player)
        super.tick(player, level)
    }

    /**
     * The order matters: the duration cap is checked first, then food, and only then is the beam
     * fired. A max of 0 means no cap. For example, at level 3 a duration of 5001 ms exceeds 5000
     * and overheats the laser.
     */
    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val durationMs = getCurrentActivationDuration(player)
        val maxDurationMs = getMaxBeamDuration(level)
        if (maxDurationMs > 0L && durationMs > maxDurationMs) {
            triggerOverheat(player, level)
            return
        }

        // This hunger shutdown mirrors triggerOverheat, but it uses the level's own cooldown and
        // sets no overheat deadline.
        if (player.foodData.foodLevel <= 0) {
            player.sendSystemMessage(Component.literal("Too hungry to maintain the laser!"))
            onToggleOff(player, level)
            setActive(player, false)
            val cooldownKey = id.path + "_toggle"
            setCooldown(player, cooldownKey, getCooldownDuration(player, level))
            return
        }

        // Crouching takes precedence: a player who is both crouching and sprinting gets precision
        // mode, because wide mode requires !precisionMode. At level 5, precision deals 12 damage
        // with radius 0.2 and 2 hunger; wide deals 3.5 with radius 1.5 and 3 hunger.
        val precisionMode = player.isShiftKeyDown
        val wideMode = !precisionMode && player.isSprinting
        val damage = getBeamDamage(level, precisionMode, wideMode)
        val hungerPerSecond = getHungerCost(precisionMode, wideMode)
        val beamRadius = when {
            wideMode -> 1.5
            precisionMode -> 0.2
            else -> 0.5
        }

        fireBeam(player, damage, beamRadius, level)

        // Hunger is charged once every 20 game ticks and clamped at 0, and creative (instabuild)
        // players are skipped. With food 2 in wide mode it drops to 0, and the next active tick
        // shuts the beam off.
        if (player.level().gameTime % 20L == 0L && !player.abilities.instabuild) {
            player.foodData.foodLevel = (player.foodData.foodLevel - hungerPerSecond).coerceAtLeast(0)
        }
    }

    /**
     * The ray stops at block collision shapes and ignores fluids. Entities inside the swept box
     * are then ray-tested, damaged on the level's interval and tagged, after which the beam entity
     * is moved and the hit block is processed.
     */
    private fun fireBeam(player: ServerPlayer, damage: Float, beamRadius: Double, powerLevel: Int) {
        val level = player.level() as? ServerLevel ?: return
        val eyePos = player.getEyePosition()
        val look = player.lookAngle.normalize()
        val range = 64.0
        val maxEnd = eyePos.add(look.scale(range))

        val clip = level.clip(
            ClipContext(eyePos, maxEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        )
        // On a miss the beam runs its full 64 blocks.
        val endPos = if (clip.type == HitResult.Type.MISS) maxEnd else clip.location

        val aabb = AABB(eyePos, endPos).inflate(beamRadius)
        val entities = level.getEntities(player, aabb) { it.isAlive && it != player }

        // Damage lands only on ticks where gameTime is a multiple of the interval. At level 3
        // (interval 10) that is ticks 0, 10, 20 and so on, which is twice a second at 20 ticks per
        // second.
        val canDamage = level.gameTime % getDamageInterval(powerLevel) == 0L
        for (target in entities) {
            // The box query above is only a coarse filter, since a diagonal beam's box is large. A
            // target counts only if the ray starts inside or crosses its bounding box grown by beamRadius.
            val hitBox = target.boundingBox.inflate(beamRadius)
            val hit = if (hitBox.contains(eyePos)) eyePos else hitBox.clip(eyePos, endPos).orElse(null)
                ?: continue
            if (canDamage) {
                target.hurt(player.damageSources().playerAttack(player), damage)
            }
            // Hit tags are written on every tick the beam touches a target, even on ticks with no
            // damage.
            markLaserHit(target, player, level, powerLevel)
        }

        updateBeamEntity(player, level, eyePos, endPos)

        if (clip.type == HitResult.Type.BLOCK) {
            spawnImpactSmoke(level, endPos)
        }
        
        // Any non-block result clears the dwell target, so looking away resets smelting and
        // ignition progress.
        if (clip.type == HitResult.Type.BLOCK) {
            val pos = clip.blockPos
            handleBlockTarget(player, level, pos, powerLevel)
        } else {
            clearBlockTarget(player)
        }
    }

    /**
     * Samples 13 evenly spaced points (i = 0..12), which include both the start and the end.
     */
    private fun spawnBeamParticles(level: ServerLevel, start: Vec3, end: Vec3) {
        val steps = 12
        val delta = end.subtract(start).scale(1.0 / steps)
        for (i in 0..steps) {
            val pos = start.add(delta.scale(i.toDouble()))
            level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    private fun spawnImpactSmoke(level: ServerLevel, pos: Vec3) {
        level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y, pos.z, 2, 0.02, 0.02, 0.02, 0.0)
    }

    /**
     * Picks damage per level for each mode; precision wins if both flags are set. Levels 2 and 3
     * share values in precision and normal mode, and out-of-range levels use the level 1 value.
     */
    private fun getBeamDamage(level: Int, precision: Boolean, wide: Boolean): Float {
        if (precision) {
            return when (level) {
                1 -> 6.0f
                2 -> 8.0f
                3 -> 8.0f
                4 -> 10.0f
                5 -> 12.0f
                else -> 6.0f
            }
        }
        if (wide) {
            return when (level) {
                1 -> 1.5f
                2 -> 2.0f
                3 -> 2.5f
                4 -> 3.0f
                5 -> 3.5f
                else -> 1.5f
            }
        }
        return when (level) {
            1 -> 2.0f
            2 -> 3.0f
            3 -> 3.0f
            4 -> 4.0f
            5 -> 4.5f
            else -> 2.0f
        }
    }

    private fun getHungerCost(precision: Boolean, wide: Boolean): Int {
        return when {
            precision -> 2
            wide -> 3
            else -> 1
        }
    }

    /**
     * Out-of-range levels fall back to the level 3 sounds.
     */
    private fun getSoundSet(level: Int): LaserSoundSet {
        return when (level) {
            1 -> LaserSoundSet(ModSounds.LASER1_OPEN.get(), ModSounds.LASER1_LOOP.get(), ModSounds.LASER1_CLOSE.get())
            2 -> LaserSoundSet(ModSounds.LASER2_OPEN.get(), ModSounds.LASER2_LOOP.get(), ModSounds.LASER2_CLOSE.get())
            3 -> LaserSoundSet(ModSounds.LASER3_OPEN.get(), ModSounds.LASER3_LOOP.get(), ModSounds.LASER3_CLOSE.get())
            4 -> LaserSoundSet(ModSounds.LASER4_OPEN.get(), ModSounds.LASER4_LOOP.get(), ModSounds.LASER4_CLOSE.get())
            5 -> LaserSoundSet(ModSounds.LASER5_OPEN.get(), ModSounds.LASER5_LOOP.get(), ModSounds.LASER5_CLOSE.get())
            else -> LaserSoundSet(ModSounds.LASER3_OPEN.get(), ModSounds.LASER3_LOOP.get(), ModSounds.LASER3_CLOSE.get())
        }
    }

    /**
     * Quietens levels 4 and 5 to 70% for every sound they play.
     */
    private fun getVolumeScale(level: Int): Float {
        return when (level) {
            4, 5 -> 0.7f
            else -> 1.0f
        }
    }

    /**
     * Passing null as the player plays the sound to everyone nearby, including the user.
     */
    private fun playSound(player: ServerPlayer, sound: SoundEvent, volume: Float, pitch: Float) {
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch)
    }

    /**
     * The sound is sent by its registry id string so clients can resolve it from the packet.
     */
    private fun getSoundId(sound: SoundEvent): String {
        return BuiltInRegistries.SOUND_EVENT.getKey(sound).toString()
    }

    /**
     * A value of 0 means no duration limit, because onActiveTick applies the cap only when the
     * maximum is above 0.
     */
    private fun getMaxBeamDuration(level: Int): Long {
        return when (level) {
            1 -> 5000L
            2 -> 5000L
            3 -> 5000L
            4 -> 8000L
            5 -> 0L //Infinite.
            else -> 5000L
        }
    }

    /**
     * The 15000 ms cooldown is longer than any level cooldown. The overheat deadline is wall-clock
     * time 3000 ms ahead, during which applyOverheatDamage deals 1 fire damage on each 20-tick
     * boundary, roughly 3 hits. The sync packet pushes the updated power data to the player.
     */
    private fun triggerOverheat(player: ServerPlayer, level: Int) {
        onToggleOff(player, level)
        setActive(player, false)
        val cooldownKey = id.path + "_toggle"
        setCooldown(player, cooldownKey, 15000L)
        setPowerData(player, OVERHEAT_UNTIL_KEY, System.currentTimeMillis() + 3000L)
        player.sendSystemMessage(Component.literal("Laser eyes overheated!"))
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    /**
     * The deadline is measured in wall-clock milliseconds, while the damage pacing uses game
     * ticks.
     */
    private fun applyOverheatDamage(player: ServerPlayer) {
        val until = getPowerDataLong(player, OVERHEAT_UNTIL_KEY, 0L)
        if (until <= System.currentTimeMillis()) {
            return
        }
        if (player.level().gameTime % 20L == 0L) {
            player.hurt(player.damageSources().onFire(), 1.0f)
        }
    }

    /**
     * Lasts 220 ticks at amplifier 0, with the ambient, particle and icon flags all false.
     * Reapplying it on each call keeps the remaining time near 220.
     */
    private fun applyNightVision(player: ServerPlayer) {
        player.addEffect(MobEffectInstance(
            MobEffects.NIGHT_VISION,
            220,
            0,
            false,
            false,
            false
        ))
    }

    /**
     * Works as a dwell timer. If the stored position, block registry id and mode all match, the
     * method waits for the required ticks, acts, and then restarts the timer, so the action
     * repeats. At level 3 in smelt mode, starting at tick 1000, it acts at 1040 and again at 1080.
     * Any mismatch stores the new target and starts counting from now.
     */
    private fun handleBlockTarget(player: ServerPlayer, level: ServerLevel, pos: BlockPos, powerLevel: Int) {
        val state = level.getBlockState(pos)
        val targetMode = getTargetMode(level, pos, state, powerLevel) ?: run {
            clearBlockTarget(player)
            return
        }

        val posLong = pos.asLong()
        // Only the block's registry id is compared, so a property change on the same block keeps
        // the timer running, while smelting into a different block resets it.
        val stateId = BuiltInRegistries.BLOCK.getKey(state.block).toString()
        val lastPos = getPowerDataLong(player, TARGET_POS_KEY, Long.MIN_VALUE)
        val lastState = getPowerDataString(player, TARGET_STATE_KEY, "")
        val lastMode = getPowerDataString(player, TARGET_MODE_KEY, "")

        if (lastPos == posLong && lastState == stateId && lastMode == targetMode) {
            // If no start tick is stored, the current tick is used, so the elapsed time counts as
            // 0.
            val startTick = getPowerDataLong(player, TARGET_START_TICK_KEY, level.gameTime)
            val requiredTicks = when (targetMode) {
                LASER_TARGET_MODE_IGNITE -> getIgniteTicks()
                LASER_TARGET_MODE_FURNACE -> getSmeltTicks(powerLevel)
                LASER_TARGET_MODE_SMELT -> getSmeltTicks(powerLevel)
                else -> getSmeltTicks(powerLevel)
            }
            if (level.gameTime - startTick < requiredTicks) {
                return
            }

            when (targetMode) {
                LASER_TARGET_MODE_IGNITE -> igniteBlock(level, pos, state)
                LASER_TARGET_MODE_FURNACE -> chargeFurnace(level, pos, powerLevel)
                LASER_TARGET_MODE_SMELT -> trySmeltBlock(level, pos, state)
            }
            setPowerData(player, TARGET_START_TICK_KEY, level.gameTime)
            return
        }

        setPowerData(player, TARGET_POS_KEY, posLong)
        setPowerData(player, TARGET_STATE_KEY, stateId)
        setPowerData(player, TARGET_MODE_KEY, targetMode)
        setPowerData(player, TARGET_START_TICK_KEY, level.gameTime)
    }

    /**
     * Writes the same sentinels that handleBlockTarget uses as defaults, so the next block hit
     * starts a fresh target.
     */
    private fun clearBlockTarget(player: ServerPlayer) {
        setPowerData(player, TARGET_POS_KEY, Long.MIN_VALUE)
        setPowerData(player, TARGET_STATE_KEY, "")
        setPowerData(player, TARGET_MODE_KEY, "")
        setPowerData(player, TARGET_START_TICK_KEY, 0L)
    }

    /**
     * Chooses the mode in priority order: a furnace-type block entity first, then ignition (level
     * 4 or higher, flammable on top and air above), then smelting, but only when the smelting
     * result is a block item. Anything else returns null, which means no target.
     */
    private fun getTargetMode(level: ServerLevel, pos: BlockPos, state: net.minecraft.world.level.block.state.BlockState, powerLevel: Int): String? {
        val blockEntity = level.getBlockEntity(pos)
        if (blockEntity is AbstractFurnaceBlockEntity) {
            return LASER_TARGET_MODE_FURNACE
        }

        if (powerLevel >= 4 && state.isFlammable(level, pos, Direction.UP)) {
            val above = pos.above()
            if (level.getBlockState(above).isAir) {
                return LASER_TARGET_MODE_IGNITE
            }
        }

        val smeltResult = getSmeltResult(level, state) ?: return null
        return if (smeltResult.item is BlockItem) LASER_TARGET_MODE_SMELT else null
    }

    /**
     * Blocks with no item form (Items.AIR) cannot be looked up. The recipe is matched against a
     * one-slot container, and the result is copied before it is returned.
     */
    private fun getSmeltResult(level: ServerLevel, state: net.minecraft.world.level.block.state.BlockState): ItemStack? {
        val blockItem = state.block.asItem()
        if (blockItem == Items.AIR) {
            return null
        }
        val input = SimpleContainer(ItemStack(blockItem))
        val recipe = level.recipeManager
            .getRecipeFor(RecipeType.SMELTING, input, level)
            .orElse(null)
            ?: return null
        return recipe.getResultItem(level.registryAccess()).copy()
    }

    /**
     * Flag 3 triggers block updates and sends the change to clients. The new block takes its
     * default state, so properties of the old block are not carried over.
     */
    private fun trySmeltBlock(level: ServerLevel, pos: BlockPos, state: net.minecraft.world.level.block.state.BlockState) {
        val smeltResult = getSmeltResult(level, state) ?: return
        val resultItem = smeltResult.item as? BlockItem ?: return
        val newState = resultItem.block.defaultBlockState()
        level.setBlock(pos, newState, 3)
    }

    /**
     * Checks flammability and the air gap again before placing fire above the block.
     */
    private fun igniteBlock(level: ServerLevel, pos: BlockPos, state: net.minecraft.world.level.block.state.BlockState) {
        if (!state.isFlammable(level, pos, Direction.UP)) {
            return
        }
        val above = pos.above()
        if (!level.getBlockState(above).isAir) {
            return
        }
        level.setBlock(above, Blocks.FIRE.defaultBlockState(), 3)
    }

    /**
     * Fuel goes only into an empty slot 1, the furnace fuel slot, and is inserted as a single
     * item. A lava bucket is never inserted; its burn time is written straight into the lit time
     * and duration through the accessor.
     */
    private fun chargeFurnace(level: ServerLevel, pos: BlockPos, powerLevel: Int) {
        val blockEntity = level.getBlockEntity(pos) as? AbstractFurnaceBlockEntity ?: return
        val fuelStack = when (powerLevel) {
            1, 2 -> ItemStack(Items.COAL)
            3, 4 -> ItemStack(Items.COAL_BLOCK)
            5 -> ItemStack(Items.LAVA_BUCKET)
            else -> ItemStack(Items.COAL)
        }

        val fuelSlot = 1
        val current = blockEntity.getItem(fuelSlot)
        if (!current.isEmpty) {
            return
        }

        if (fuelStack.item == Items.LAVA_BUCKET) {
            val burnTime = ForgeHooks.getBurnTime(fuelStack, RecipeType.SMELTING)
            if (burnTime > 0) {
                val accessor = blockEntity as AbstractFurnaceAccessor
                accessor.setLitTime(burnTime)
                accessor.setLitDuration(burnTime)
                blockEntity.setChanged()
            }
            return
        }

        blockEntity.setItem(fuelSlot, fuelStack)
        blockEntity.setChanged()
    }

    /**
     * Dwell time in ticks before smelting or furnace charging fires: 100 ticks at level 1 down to
     * 10 at level 5.
     */
    private fun getSmeltTicks(level: Int): Long {
        return when (level) {
            1 -> 100L
            2 -> 80L
            3 -> 40L
            4 -> 20L
            5 -> 10L
            else -> 100L
        }
    }

    private fun getIgniteTicks(): Long {
        return 20L
    }

    /**
     * Ticks between damage applications; level 5 and any out-of-range level use 4.
     */
    private fun getDamageInterval(level: Int): Long {
        return when (level) {
            1 -> 20L
            2 -> 15L
            3 -> 10L
            4 -> 7L
            else -> 4L
        }
    }

    /**
     * Non-living entities are skipped. Each hit overwrites the tick, the power level and the
     * player uuid as a string in the target's persistent data.
     */
    private fun markLaserHit(target: Entity, player: ServerPlayer, level: ServerLevel, powerLevel: Int) {
        val living = target as? LivingEntity ?: return
        val data = living.persistentData
        data.putLong(LASER_HIT_TICK_TAG, level.gameTime)
        data.putInt(LASER_HIT_LEVEL_TAG, powerLevel)
        data.putString(LASER_HIT_PLAYER_TAG, player.uuid.toString())
    }

    /**
     * Reuses the beam whose entity id was stored, where -1 means none. The colour is read as
     * 0xRRGGBB and split into channels: the default 0xFF2626 gives r = 1.0 and g = b = 38/255 ≈
     * 0.149.
     */
    private fun updateBeamEntity(player: ServerPlayer, level: ServerLevel, start: Vec3, end: Vec3) {
        val existingId = getPowerDataInt(player, BEAM_ENTITY_ID_KEY, -1)
        val existing = if (existingId > 0) level.getEntity(existingId) as? LaserBeamEntity else null
        val colorHex = getPowerDataInt(player, LASER_COLOR_KEY, DEFAULT_COLOR_HEX)
        val r = ((colorHex shr 16) and 0xFF) / 255.0f
        val g = ((colorHex shr 8) and 0xFF) / 255.0f
        val b = (colorHex and 0xFF) / 255.0f

        if (existing != null && existing.isAlive) {
            existing.setStartEnd(start, end)
            existing.setColor(r, g, b)
            return
        }

        val beam = LaserBeamEntity(ModEntityTypes.LASER_BEAM.get(), level)
        beam.setStartEnd(start, end)
        beam.setColor(r, g, b)
        level.addFreshEntity(beam)
        // Storing the new id lets later ticks move this beam instead of spawning another.
        setPowerData(player, BEAM_ENTITY_ID_KEY, beam.id)
    }

    private fun clearBeamEntity(player: ServerPlayer) {
        setPowerData(player, BEAM_ENTITY_ID_KEY, -1)
    }

    private data class LaserSoundSet(val start: SoundEvent, val loop: SoundEvent, val end: SoundEvent)

    companion object {
        /**
         * Holds a wall-clock millisecond deadline written by triggerOverheat.
         */
        private const val OVERHEAT_UNTIL_KEY = "laser_overheat_until"
        private const val START_VOLUME = 0.8f
        private const val LOOP_VOLUME = 0.35f
        private const val END_VOLUME = 0.8f
        private const val LOOP_KEY = "laser_eyes"
        /**
         * Sent with the STOP action of the looping-sound packet.
         */
        private const val STOP_DELAY_MS = 200L
        private const val BEAM_ENTITY_ID_KEY = "laser_beam_entity_id"
        private const val TARGET_POS_KEY = "laser_target_pos"
        private const val TARGET_START_TICK_KEY = "laser_target_start"
        private const val TARGET_STATE_KEY = "laser_target_state"
        private const val TARGET_MODE_KEY = "laser_target_mode"
        private const val LASER_HIT_TICK_TAG = "laser_hit_tick"
        private const val LASER_HIT_LEVEL_TAG = "laser_hit_level"
        private const val LASER_HIT_PLAYER_TAG = "laser_hit_player"
        private const val LASER_TARGET_MODE_SMELT = "smelt"
        private const val LASER_TARGET_MODE_FURNACE = "furnace"
        private const val LASER_TARGET_MODE_IGNITE = "ignite"
        /**
         * Unlike the other keys, this one is public and holds the beam colour as an RGB int read
         * by updateBeamEntity.
         */
        const val LASER_COLOR_KEY = "laser_color_hex"
        private const val DEFAULT_COLOR_HEX = 0xFF2626
    }
}
