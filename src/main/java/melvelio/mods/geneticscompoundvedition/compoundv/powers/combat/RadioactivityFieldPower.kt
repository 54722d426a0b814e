/*
 * Runs a toggled radioactive aura that, while active, damages, poisons and nauseates living
 * entities around the caster, degrades nearby crops and grass, turns Compound V items on the
 * ground and in player inventories into Uranium Syringes, and drains the caster's hunger. The
 * aura's periodic work is gated on the level's game time (every tick, 3, 20 or 40 ticks, or a
 * level-dependent hunger period). Entities hit by the field are recorded as UUID and expiry pairs
 * in a list inside the caster's power data. That list is refreshed by applyFieldEffects and read
 * back by manageIrradiatedEntities, which lingers Poison on recorded entities until their expiry
 * passes. Toggling on and off starts and stops a looping sound through LoopingSoundPacket, all
 * keyed by LOOP_KEY.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import java.util.UUID
import kotlin.math.floor
import kotlin.math.sqrt

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * Combat power: toggle a radioactive aura around the player.
 * Entities inside take escalating damage (edge -> center), Poison and Nausea.
 * Crops lose growth stages and grass turns to dirt.
 * Dropped Compound V items and player inventories have a chance to convert to Uranium Syringes.
 * While active, the caster slowly loses hunger.
 * Plays a repeating loop via LoopingSoundPacket.
 *
 * Irradiated entities continue to receive Poison for IRRADIATION_TICKS after leaving the field.
 */
class RadioactivityFieldPower : ToggledPower() {

    override val id           = OtherUtil.modResource("radioactivity_field")
    override val displayName  = Component.literal("Radioactivity Field")
    override val description  = listOf(
        Component.literal("Toggle to emit a radioactive aura around you"),
        Component.literal("Damages and poisons nearby entities, corrupts ground and crops"),
        Component.literal("Irradiated entities stay poisoned for 15s after leaving the field"),
        Component.literal("L4-5: Eating food near the field causes poison")
    )
    override val icon         = OtherUtil.modResource("textures/power/radioactivity_field.png")
    override val category     = PowerCategory.COMBAT
    override val tier         = PowerTier.B
    override val maxLevel     = 5

    /**
     * The power never costs resources to toggle.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost.FREE

    override fun getCooldownDuration(player: ServerPlayer, level: Int) = 5_000L

    /**
     * Levels 1 to 3 have their own thresholds, and every other value, including 4 and anything out
     * of range, falls through to 450.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1             -> 120
        2             -> 200
        3             -> 350
        else          -> 450
    }

    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        // Broadcasts a START for the loop sound under LOOP_KEY, and always reports success
        // afterwards.
        LoopingSoundPacket(player.uuid, LOOP_KEY, getSoundId(ModSounds.RADIOACTIVITY_FIELD_LOOP.get()), LoopingSoundPacket.Action.START, LOOP_VOLUME)
            .messageTrackingAndSelf(player)
        return true
    }

    /**
     * Sends the matching STOP with the same key and sound ID, so the loop begun in onToggleOn
     * ends.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        LoopingSoundPacket(player.uuid, LOOP_KEY, getSoundId(ModSounds.RADIOACTIVITY_FIELD_LOOP.get()), LoopingSoundPacket.Action.STOP, LOOP_VOLUME)
            .messageTrackingAndSelf(player)
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        // The STOP is sent only when the field is still active, because otherwise no loop was
        // started that would need ending.
        if (isActive(player)) {
            LoopingSoundPacket(player.uuid, LOOP_KEY, getSoundId(ModSounds.RADIOACTIVITY_FIELD_LOOP.get()), LoopingSoundPacket.Action.STOP, LOOP_VOLUME)
                .messageTrackingAndSelf(player)
        }
    }

    // -------------------------------------------------------------------------
    // Tick logic
    // -------------------------------------------------------------------------

    override fun tick(player: ServerPlayer, level: Int) {
        // Lingering Poison is handled before the base tick on every call to this override, so
        // entities keep being processed here through the irradiation list whether or not the field
        // is currently on.
        manageIrradiatedEntities(player, level)
        super.tick(player, level)
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val serverLevel = player.serverLevel()
        val gameTime    = serverLevel.gameTime
        val radius      = getRadius(level)

        // Glowstone dust particles inside the field (every 3 ticks)
        if (gameTime % 3L == 0L) spawnParticles(player, radius)

        // Per-entity Poison and irradiated tracking every tick; damage once per second
        applyFieldEffects(player, level, radius, gameTime)

        // Block grief: every second
        if (gameTime % 20L == 0L) affectBlocks(player, radius)

        // Compound V item conversion: every 2 seconds
        if (gameTime % 40L == 0L) convertCompoundVItems(player, level, radius)

        // Inventory contamination: every 2 seconds
        if (gameTime % 40L == 0L) contaminateInventories(player, level, radius)

        // Hunger drain for the caster, slower at higher levels (skipped in creative)
        val hungerPeriod = hungerPeriod(level)
        // Taking one food point per period gives 2 s per point at level 1 (40 ticks) and 10 s per
        // point at level 5 (200 ticks). The check is skipped for creative-style instabuild players
        // and when food is already 0, so the level never goes negative.
        if (gameTime % hungerPeriod == 0L && !player.abilities.instabuild && player.foodData.foodLevel > 0) {
            val data = player.foodData
            data.foodLevel = data.foodLevel - 1
        }

        // Passing true shows the radius on the action bar instead of in chat, and it is re-sent on
        // every active tick.
        player.displayClientMessage(
            Component.literal("§2[Radioactivity Field] Radius: $radius"),
            true
        )
    }

    // -------------------------------------------------------------------------
    // Effects
    // -------------------------------------------------------------------------

    private fun spawnParticles(player: ServerPlayer, radius: Int) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        // Each call places three particles at random points in a box reaching radius blocks
        // horizontally and 0.6 × radius vertically, centred one block above the caster's feet.
        repeat(3) {
            val x = player.x + (rng.nextDouble() * 2 - 1) * radius
            val y = player.y + 1 + (rng.nextDouble() * 2 - 1) * (radius * 0.6)
            val z = player.z + (rng.nextDouble() * 2 - 1) * radius
            serverLevel.sendParticles(ParticleTypes.GLOWSTONE, x, y, z, 1, 0.2, 0.2, 0.2, 0.01)
        }
    }

    /**
     * Every tick: apply Poison and track irradiated entities.
     * Every 20 ticks (1s): apply distance-based damage (edge -> center).
     */
    private fun applyFieldEffects(player: ServerPlayer, level: Int, radius: Int, gameTime: Long) {
        val serverLevel = player.serverLevel()
        val aabb = player.boundingBox.inflate(radius.toDouble())
        // The search area is a box, not a sphere, so entities in its corners can be farther away
        // than radius. The caster is excluded by UUID.
        val entities = serverLevel.getEntitiesOfClass(LivingEntity::class.java, aabb) { it.uuid != player.uuid }

        val cvData = CompoundVData.getCompoundVData(player)
        // Type 10 asks for a list of compound tags, which is the shape every irradiation entry is
        // written in below.
        val irradiatedList = cvData.powerData.getList(IRRADIATED_KEY, 10)

        // Maps each stored UUID to its list position so an entity already listed is updated in
        // place rather than added twice. Entries without a readable UUID are left out of the map,
        // and if a UUID appears twice, the later index wins.
        val entityUuidIndex = mutableMapOf<UUID, Int>()
        for (i in 0 until irradiatedList.size) {
            val uuid = runCatching { irradiatedList.getCompound(i).getUUID("uuid") }.getOrNull()
            if (uuid != null) entityUuidIndex[uuid] = i
        }

        var dirty = false
        // Every tick renews Nausea and tops up Poison; field damage lands on ticks divisible by 20.
        val applyDamage = (gameTime % 20L == 0L)

        for (entity in entities) {
            val dx = entity.x - player.x
            val dy = entity.y - player.y
            val dz = entity.z - player.z
            val dist = sqrt(dx * dx + dy * dy + dz * dz).coerceAtLeast(0.01)
            // t runs from 1 at the caster to 0 at the radius and beyond. For example, at level 3
            // (radius 9) an entity 4.5 blocks away gets t = 0.5.
            val t = ((radius - dist) / radius).coerceIn(0.0, 1.0).toFloat()

            // Nausea (30 ticks) is renewed every tick while inside, so it only wears off after the
            // entity leaves. Poison is topped up to 50 ticks once it is down to 25, so its
            // 25-tick damage interval is still reached.
            val poison = entity.getEffect(MobEffects.POISON)
            // Poison is only re-applied once it is down to 25 ticks or less, so a longer Poison
            // already on the entity is left alone.
            if (poison == null || poison.duration <= 25) {
                entity.addEffect(MobEffectInstance(MobEffects.POISON, 50, 0, false, false, false))
            }
            entity.addEffect(MobEffectInstance(MobEffects.CONFUSION, 30, 0, false, false, false))

            if (applyDamage) {
                // Linear blend from edge to centre damage. For level 3 at t = 0.5 this gives 0.16
                // + (3.5 − 0.16) × 0.5 ≈ 1.83 magic damage per hit, and corner entities with t = 0
                // take the edge value of 0.16.
                val dps = edgeDps(level) + (centerDps(level) - edgeDps(level)) * t
                entity.hurt(serverLevel.damageSources().magic(), dps)
            }

            val existingIdx = entityUuidIndex[entity.uuid]
            if (existingIdx == null) {
                // A first contact adds a new entry that expires IRRADIATION_TICKS after the
                // current game time.
                irradiatedList.add(CompoundTag().apply {
                    putUUID("uuid", entity.uuid)
                    putLong("expiry", gameTime + IRRADIATION_TICKS)
                })
                dirty = true
            } else {
                // A repeat contact pushes the existing entry's expiry forward, so the 15 s
                // countdown only starts once the entity stops being touched by the field.
                irradiatedList.getCompound(existingIdx).putLong("expiry", gameTime + IRRADIATION_TICKS)
                dirty = true
            }
        }

        // The list is written back only if some entity was found, which here is whenever the box
        // holds any living entity besides the caster.
        if (dirty) {
            cvData.powerData.put(IRRADIATED_KEY, irradiatedList)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    /** Apply lingering Poison to entities that are no longer inside the field but still irradiated. */
    private fun manageIrradiatedEntities(player: ServerPlayer, level: Int) {
        val cvData = CompoundVData.getCompoundVData(player)
        val irradiatedList = cvData.powerData.getList(IRRADIATED_KEY, 10)
        // When nothing is recorded, the method returns at once and leaves the power data
        // untouched.
        if (irradiatedList.isEmpty()) return

        val gameTime = player.serverLevel().gameTime
        val newList  = ListTag()
        val serverLevel = player.serverLevel()

        for (i in 0 until irradiatedList.size) {
            val entry = irradiatedList.getCompound(i)
            // An entry expires when the game time reaches its stored expiry, so it lasts exactly
            // IRRADIATION_TICKS after its last refresh.
            if (gameTime >= entry.getLong("expiry")) continue

            val uuid = runCatching { entry.getUUID("uuid") }.getOrNull() ?: continue
            // The lookup only searches the caster's current level. Entries whose entity cannot be
            // found there, is not a LivingEntity, or is dead are dropped in the same way as
            // expired ones.
            val entity = serverLevel.getEntity(uuid) as? LivingEntity ?: continue
            if (!entity.isAlive) continue

            // Each surviving entity gets a 25-tick Poison every tick, which keeps it poisoned
            // until its entry expires.
            entity.addEffect(MobEffectInstance(MobEffects.POISON, 25, 0, false, false, false))
            newList.add(entry)
        }

        // Because entries are only ever removed here, a change in size is enough to tell whether
        // the list needs saving.
        if (newList.size != irradiatedList.size) {
            cvData.powerData.put(IRRADIATED_KEY, newList)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    private fun affectBlocks(player: ServerPlayer, radius: Int) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        // Each call tries 15 random block positions within radius on X and Z, spread over the
        // three layers from one below to one above the caster's block Y.
        repeat(15) {
            val bx = floor(player.x + (rng.nextDouble() * 2 - 1) * radius).toInt()
            val by = player.blockY + rng.nextInt(3) - 1
            val bz = floor(player.z + (rng.nextDouble() * 2 - 1) * radius).toInt()
            val pos = BlockPos(bx, by, bz)
            val state = serverLevel.getBlockState(pos)

            // Only crops with the 0–7 age property are affected.
            if (state.block is CropBlock && state.hasProperty(BlockStateProperties.AGE_7)) {
                val age = state.getValue(BlockStateProperties.AGE_7)
                // A fully regressed crop at age 0 is destroyed without drops 5% of the time. Older
                // crops lose one growth stage 10% of the time.
                if (age == 0 && rng.nextFloat() < 0.05f) serverLevel.destroyBlock(pos, false)
                else if (age > 0 && rng.nextFloat() < 0.10f)
                    serverLevel.setBlock(pos, state.setValue(BlockStateProperties.AGE_7, age - 1), 3)

            } else if (state.`is`(Blocks.GRASS_BLOCK)) {
                val dx = bx - player.x
                val dz = bz - player.z
                val dist = sqrt(dx * dx + dz * dz).toFloat()
                // t is measured from the block's corner coordinates to the caster in the
                // horizontal plane.
                val t = (1f - dist / radius).coerceIn(0f, 1f)
                // The chance runs from 12% at the caster down to 2% at the radius and in the
                // square's corners, where t is clamped to 0.
                if (rng.nextFloat() < 0.02f + 0.10f * t) {
                    serverLevel.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3)
                }
            }
        }
    }

    /** Compound V items on the ground near the player have a chance to become Uranium Syringes. */
    private fun convertCompoundVItems(player: ServerPlayer, level: Int, radius: Int) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        // Items are searched in the same box shape as entities, so corner items count as being at
        // the edge.
        val items = serverLevel.getEntitiesOfClass(ItemEntity::class.java, player.boundingBox.inflate(radius.toDouble()))
        for (itemEntity in items) {
            val stack = itemEntity.item
            if (!isCompoundVItem(stack)) continue
            val dx = itemEntity.x - player.x
            val dy = itemEntity.y - player.y
            val dz = itemEntity.z - player.z
            val dist = sqrt(dx * dx + dy * dy + dz * dz).coerceAtLeast(0.01)
            val t = ((radius - dist) / radius).coerceIn(0.0, 1.0)
            // The chance scales with both closeness and level. At level 5 it is 5% for an item at
            // the centre, while at level 1 it is 0.2% for an item at or past the edge. The check
            // runs once per dropped stack every 40 ticks.
            val conversionProb = (0.002 + 0.008 * t) * level
            if (rng.nextDouble() < conversionProb) {
                val oldStack = itemEntity.item
                // Only one item of the stack is converted. An emptied entity is discarded, and
                // otherwise the shrunken stack is put back on it, after which a single syringe is
                // dropped at the same spot.
                oldStack.shrink(1)
                if (oldStack.isEmpty) itemEntity.discard() else itemEntity.item = oldStack
                val radioactive = ItemStack(ModItems.URANIUM_SYRINGE.get(), 1)
                val newEntity = ItemEntity(serverLevel, itemEntity.x, itemEntity.y, itemEntity.z, radioactive)
                serverLevel.addFreshEntity(newEntity)
                serverLevel.sendParticles(ParticleTypes.GLOWSTONE, itemEntity.x, itemEntity.y + 0.5, itemEntity.z, 10, 0.3, 0.3, 0.3, 0.05)
            }
        }
    }

    /**
     * Players (including the caster) inside the field have a chance to have Compound V items
     * in their inventory replaced with Uranium Syringes.
     */
    private fun contaminateInventories(player: ServerPlayer, level: Int, radius: Int) {
        val serverLevel = player.serverLevel()
        val rng = serverLevel.random
        // The chance is 1% per level, rolled separately for each matching slot.
        val penaltyProb = 0.01f * level

        val list = serverLevel.getEntitiesOfClass(ServerPlayer::class.java, player.boundingBox.inflate(radius.toDouble())).toMutableList()
        // Adds the caster if the box search did not already return them, so the caster's own
        // inventory is always included.
        if (list.none { it.uuid == player.uuid }) {
            list.add(player)
        }
        for (target in list) {
            val inv = target.inventory
            for (slot in 0 until inv.containerSize) {
                val stack = inv.getItem(slot)
                if (!isCompoundVItem(stack)) continue
                if (rng.nextFloat() < penaltyProb) {
                    // The whole slot becomes a single syringe, whatever the size of the original
                    // stack, and the target is told once for each converted slot.
                    inv.setItem(slot, ItemStack(ModItems.URANIUM_SYRINGE.get(), 1))
                    serverLevel.sendParticles(ParticleTypes.GLOWSTONE, target.x, target.y + 1.0, target.z, 5, 0.3, 0.3, 0.3, 0.05)
                    target.sendSystemMessage(Component.literal("§2[Radioactivity] A Compound V syringe has been irradiated!"))
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** Computes string ID using the built-in sound event registry */
    private fun getSoundId(sound: SoundEvent): String {
        // Builds the sound ID string from the sound's key in the built-in sound event registry.
        return "${BuiltInRegistries.SOUND_EVENT.getKey(sound)}"
    }

    private fun isCompoundVItem(stack: ItemStack): Boolean {
        // The only items treated as Compound V are these four registered items, compared by item
        // identity.
        return stack.item == ModItems.COMPOUND_V.get()
            || stack.item == ModItems.COMPOUND_VIAL.get()
            || stack.item == ModItems.COMPOUND_V24.get()
            || stack.item == ModItems.COMPOUND_V_ONE.get()
    }



    companion object {
        /** NBT key for the list of irradiated entity UUIDs. */
        private const val IRRADIATED_KEY    = "_radfield_irradiated"
        /** Extra ticks an entity stays poisoned after leaving the field (15 s). */
        private const val IRRADIATION_TICKS = 300L
        /**
         * The key under which the loop sound is started and stopped, so START and STOP refer to
         * the same loop.
         */
        private const val LOOP_KEY          = "radioactivity_field"
        private const val LOOP_VOLUME       = 0.6f

        /** Power-data key telling whether the field is active. */
        const val ACTIVE_KEY = "radioactivity_field_is_active"

        /**
         * Radius grows 5, 7, 9, 10 blocks for levels 1 to 4. Level 5 and any other value get 12.
         */
        fun getRadius(level: Int) = when (level) { 1 -> 5; 2 -> 7; 3 -> 9; 4 -> 10; else -> 12 }

        /**
         * Reads the flag stored under ACTIVE_KEY in the player's power data, which is false when
         * the flag is absent.
         */
        fun isFieldActive(player: ServerPlayer) =
            CompoundVData.getCompoundVData(player).powerData.getBoolean(ACTIVE_KEY)

        /**
         * Returns the powerLevel stored in the player's CompoundVData.
         */
        fun getFieldLevel(player: ServerPlayer) =
            CompoundVData.getCompoundVData(player).powerLevel

        /**
         * Damage per hit at the outer edge of the field, applied once every 20 ticks.
         */
        private fun edgeDps(level: Int) = when (level) { 1 -> 0.125f; 2 -> 0.15f; 3 -> 0.16f; 4 -> 0.18f; else -> 0.20f }
        /**
         * Damage per hit at the caster's position. applyFieldEffects blends between this and
         * edgeDps using t.
         */
        private fun centerDps(level: Int) = when (level) { 1 -> 1.0f; 2 -> 2.0f; 3 -> 3.5f; 4 -> 5.0f; else -> 6.0f }

        /** How many game ticks between each hunger point lost. */
        private fun hungerPeriod(level: Int) = when (level) { 1 -> 40L; 2 -> 60L; 3 -> 100L; 4 -> 150L; else -> 200L }
    }
}
