package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionManager
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.TickTask
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.Container
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Pocket Dimension power - transport players and mobs to a personal pocket dimension.
 * Each player gets their own space in the pocket dimension, and a higher power level expands its radius.
 * Works as a toggle: activate to enter dimension, activate again inside to exit.
 * Level 2+: Crouch + activate to send players/mobs to the caster's pocket, or pull them out if already inside one.
 */
class PocketDimensionPower : ActivatedPower() {
    companion object {
        // Keys for storing return position
        const val ENTRY_DIM_KEY = "_pocket_dim_entry_dim"
        /**
         * Only ENTRY_DIM_KEY is tested for presence. The coordinate keys are always written and
         * removed together with it, and a missing one reads back as 0.0.
         */
        const val ENTRY_X_KEY = "_pocket_dim_entry_x"
        const val ENTRY_Y_KEY = "_pocket_dim_entry_y"
        const val ENTRY_Z_KEY = "_pocket_dim_entry_z"

        /**
         * Force a player to exit the pocket dimension and return to their saved position.
         * Used when losing the power to prevent being trapped in the pocket dimension.
         * Falls back to the overworld spawn if no usable position is saved.
         *
         * @param player The player to force exit
         * @return true if the player was in the pocket and exited, false if not in a pocket dimension
         */
        fun forceExitFromPocket(player: ServerPlayer): Boolean {
            // A level that is not a ServerLevel is never treated as a pocket, so nothing is
            // changed.
            val currentLevel = player.level() as? ServerLevel ?: return false

            // Check if player is actually in the pocket dimension
            if (!PocketDimensionRegistry.isInPocketDimension(currentLevel)) {
                return false
            }

            // Retrieve saved entry position
            val data = CompoundVData.getCompoundVData(player)

            val targetWorld: ServerLevel
            val x: Double
            val y: Double
            val z: Double

            if (data.powerData.contains(ENTRY_DIM_KEY)) {
                val dimString = data.powerData.getString(ENTRY_DIM_KEY)
                val dimension = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(dimString)
                )

                // The saved dimension may not exist on this server. In that case the overworld
                // spawn is used instead of failing.
                val world = player.server.getLevel(dimension)
                if (world != null) {
                    targetWorld = world
                    x = data.powerData.getDouble(ENTRY_X_KEY)
                    y = data.powerData.getDouble(ENTRY_Y_KEY)
                    z = data.powerData.getDouble(ENTRY_Z_KEY)
                } else {
                    // Fallback to overworld spawn if dimension not found
                    targetWorld = player.server.overworld()
                    val spawn = targetWorld.sharedSpawnPos
                    // Centres the player on the spawn block, e.g. spawn (10, 64, -3) becomes
                    // (10.5, 64.0, -2.5).
                    x = spawn.x + 0.5
                    y = spawn.y.toDouble()
                    z = spawn.z + 0.5
                }
            } else {
                // No entry position saved, teleport to overworld spawn
                targetWorld = player.server.overworld()
                val spawn = targetWorld.sharedSpawnPos
                x = spawn.x + 0.5
                y = spawn.y.toDouble()
                z = spawn.z + 0.5
            }

            // Clear saved position data for this player
            data.powerData.remove(ENTRY_DIM_KEY)
            data.powerData.remove(ENTRY_X_KEY)
            data.powerData.remove(ENTRY_Y_KEY)
            data.powerData.remove(ENTRY_Z_KEY)
            // The entry is cleared even when it named a missing dimension. A later forced exit
            // with no new entry then goes to overworld spawn.
            CompoundVData.setCompoundVData(player, data)

            // Teleport player back (no sound on forced exit - silent cleanup)
            player.teleportTo(
                targetWorld,
                x, y, z,
                player.yRot, player.xRot
            )

            // True whenever the player was in a pocket level, including when the fallback spawn
            // was used.
            return true
        }
    }

    override val id: ResourceLocation = OtherUtil.modResource("pocket_dimension")

    override val displayName: MutableComponent = Component.literal("Pocket Dimension")

    override val description: List<MutableComponent> = listOf(
        Component.literal("Enter your personal pocket dimension"),
        Component.literal("Crouch + activate to send players/mobs (Level 2+)"),
        Component.literal("Space is persistent and indestructible")
    )

    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/pocket_dimension.png")

    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.S
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // Check if player is in pocket dimension
        val serverLevel = player.level() as? ServerLevel
        val inPocket = serverLevel != null && PocketDimensionRegistry.isInPocketDimension(serverLevel)

        // Free to exit from within pocket
        if (inPocket) {
            // Leaving a pocket costs nothing, so low hunger can never keep a player inside.
            return PowerCost()
        }

        // High hunger cost at low levels, much lower at high levels
        val hungerCost = when (level) {
            // Values outside 1..5 fall back to the level-1 cost.
            1 -> 4  // Teleportation cost at low levels
            2 -> 3
            3 -> 3
            4 -> 2
            5 -> 2  // Low cost at master level
            else -> 4
        }
        return PowerCost(hunger = hungerCost)
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            // Values are in milliseconds, e.g. 60000L is 60 seconds. Levels outside 1..5 get the
            // level-1 cooldown.
            1 -> 60000L      // 60 seconds at level 1
            2 -> 45000L      // 45 seconds
            3 -> 30000L      // 30 seconds
            4 -> 20000L      // 20 seconds
            5 -> 10000L      // 10 seconds at master level
            else -> 60000L
        }
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        val serverLevel = player.level() as? ServerLevel

        // Always allow exit from pocket dimension
        if (serverLevel != null && PocketDimensionRegistry.isInPocketDimension(serverLevel)) {
            // This returns before the crouch, target and registry checks and before
            // super.canActivate. Being inside a pocket therefore always passes, though crouching
            // still routes executeActivation to the targeting branch.
            return PowerActivationResult.Success
        }

        // If trying to send entities, check target exists
        if (player.isCrouching) {
            if (level < 2) {
                return PowerActivationResult.Failure(
                    Component.literal("Crouch mode requires Level 2+!")
                )
            }

            // Uses the same range table as sendTargetToPocket, so the pre-check and the action
            // search the same reach.
            val target = getLookTarget(player, getTargetRange(level))
            if (target == null) {
                return PowerActivationResult.Failure(
                    Component.literal("No valid target in range!")
                )
            }
        }

        // Check pocket dimension is registered
        val pocketWorld = PocketDimensionRegistry.getPocketWorld(player.server)
        if (pocketWorld == null) {
            return PowerActivationResult.Failure(
                Component.literal("Pocket dimension not available!")
            )
        }

        // Only reached when entering a pocket or sending a target from outside one.
        return super.canActivate(player, level)
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        val pocketWorld = PocketDimensionRegistry.getPocketWorld(player.server)

        // Get player's pocket data BEFORE extracting them
        val center = pocketWorld?.let { PocketDimensionManager.getPocketPosition(player.uuid, player.server) }
        // A radius of 0 means there is no pocket to clean up, and the content handling below is
        // skipped. The radius is only looked up when a center was found.
        val radius = center?.let { PocketDimensionManager.getPlayerRadius(player.uuid, player.server) } ?: 0

        // Extract player from pocket dimension first
        forceExitFromPocket(player)

        // Handle pocket contents based on configured behavior
        if (pocketWorld != null && center != null && radius > 0) {
            when (ServerConfig.CONFIG.pocketDimensionLosePowerBehavior.get()) {
                // The player has already been moved out by forceExitFromPocket, so the drops land
                // at the exit position in the world they returned to.
                1 -> dropPocketContents(player, pocketWorld, center, radius)
                2 -> clearPocketInterior(pocketWorld, center, radius)
                // Any other value leaves the contents in place
            }
        }
    }

    /**
     * Drops all items in a pocket dimension (both items as ItemEntities and items in container blocks)
     * and spawns them at the player's current location in their current world, then clears the space.
     */
    private fun dropPocketContents(player: ServerPlayer, pocketWorld: ServerLevel, center: BlockPos, radius: Int) {
        val playerLevel = player.serverLevel()
        val playerPos = player.blockPosition()

        // Extract items from container blocks
        for (x in -radius + 1 until radius) {
            for (y in -radius + 1 until radius) {
                for (z in -radius + 1 until radius) {
                    // Offsets run from -(radius-1) to radius-1 on each axis, leaving out the shell
                    // at ±radius. For example, radius 8 gives 15 positions per axis, 3375 blocks
                    // in all.
                    val blockPos = center.offset(x, y, z)
                    val be = pocketWorld.getBlockEntity(blockPos)
                    if (be is Container) {
                        for (i in 0 until be.containerSize) {
                            val stack = be.getItem(i)
                            if (!stack.isEmpty) {
                                // A copy is spawned because the container is cleared right after
                                // the scan.
                                spawnDropAt(playerLevel, playerPos, stack.copy())
                            }
                        }
                        // Emptying the container here means clearPocketInterior later replaces an
                        // empty block, so its items are not dropped a second time inside the
                        // pocket.
                        be.clearContent()
                    }
                }
            }
        }

        // Extract loose floating ItemEntity items in the interior
        val aabb = AABB(
            (center.x - radius + 1).toDouble(),
            (center.y - radius + 1).toDouble(),
            (center.z - radius + 1).toDouble(),
            (center.x + radius).toDouble(),
            (center.y + radius).toDouble(),
            (center.z + radius).toDouble()
        )
        // The box runs from center-radius+1 up to center+radius. With center x 0 and radius 8 that
        // is -7.0 to 8.0, covering exactly the interior blocks -7..7.
        val items = pocketWorld.getEntitiesOfClass(ItemEntity::class.java, aabb) { true }
        for (itemEntity in items) {
            val stack = itemEntity.item.copy()
            spawnDropAt(playerLevel, playerPos, stack)
            // Each loose item is respawned at the player first, then removed from the pocket.
            itemEntity.discard()
        }

        // Now clear the pocket interior
        clearPocketInterior(pocketWorld, center, radius)
    }

    /**
     * Clears the entire interior space of a pocket dimension, replacing blocks with AIR.
     */
    private fun clearPocketInterior(pocketWorld: ServerLevel, center: BlockPos, radius: Int) {
        for (x in -radius + 1 until radius) {
            for (y in -radius + 1 until radius) {
                for (z in -radius + 1 until radius) {
                    val pos = center.offset(x, y, z)
                    if (!pocketWorld.getBlockState(pos).isAir) {
                        // Flag 3 sends both a block update and a client update. Air positions are
                        // skipped so untouched space costs no updates.
                        pocketWorld.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)
                    }
                }
            }
        }
    }

    /**
     * Spawns a single item at a block position in the given level as an ItemEntity.
     * No-op if the stack is empty.
     */
    private fun spawnDropAt(level: ServerLevel, pos: BlockPos, stack: ItemStack) {
        if (stack.isEmpty) return
        val itemEntity = ItemEntity(level,
            pos.x + 0.5,
            pos.y.toDouble(),
            pos.z + 0.5,
            stack
        )
        level.addFreshEntity(itemEntity)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.level() as? ServerLevel ?: return false
        val pocketWorld = PocketDimensionRegistry.getPocketWorld(player.server) ?: return false

        // If crouching, try to send target entity to pocket
        if (player.isCrouching) {
            if (level < 2) {
                player.sendSystemMessage(Component.literal("§cCrouch mode requires Level 2+!"))
                return false
            }

            val success = sendTargetToPocket(player, pocketWorld, level)
            if (!success) {
                player.sendSystemMessage(Component.literal("§cNo valid target found!"))
            }
            return success
        }

        // Normal mode: toggle teleport to/from pocket dimension
        return if (PocketDimensionRegistry.isInPocketDimension(serverLevel)) {
            // Player is in pocket dimension - teleport back
            exitPocketDimension(player, serverLevel)
        } else {
            // Player is in normal world - teleport to pocket dimension
            enterPocketDimension(player, pocketWorld)
        }
    }

    /**
     * Get the pocket dimension radius based on power level.
     * Each tier expands the usable space.
     */
    private fun getPocketRadius(level: Int): Int = when (level) {
        // Levels other than 1–4, including 0 and anything above 5, get the level-5 radius.
        1 -> 8
        2 -> 10
        3 -> 13
        4 -> 17
        else -> 22  // Level 5
    }

    /**
     * Teleport player to the pocket dimension.
     * Each player gets their own pocket space.
     * Subsequent accesses return to the same space.
     */
    private fun enterPocketDimension(player: ServerPlayer, pocketWorld: ServerLevel): Boolean {
        // Load level from saved data
        val powerData = CompoundVData.getCompoundVData(player)
        // The radius follows the level stored in the player's data, not the level argument passed
        // to executeActivation.
        val level = powerData.powerLevel

        // Get the target radius for this power level
        val targetRadius = getPocketRadius(level)

        // Captured before the teleport, since player.level() returns the pocket world afterwards.
        val originalLevel = player.level() as? ServerLevel
        val server = player.server

        // Save current position before teleporting
        saveEntryPosition(player)

        // Get or assign a unique position in the pocket dimension for this player
        val pocketCenter = PocketDimensionManager.getOrCreatePocketPosition(player)

        // First-time setup: build the pocket for a new player
        val uuid = player.uuid
        // The walls are built, the radius stored and the pocket marked as initialized together, so
        // a returning player takes the expansion branch instead.
        if (!PocketDimensionManager.isPocketInitialized(uuid, server)) {
            PocketDimensionManager.buildPocketWalls(pocketWorld, pocketCenter, targetRadius)
            // Set initial radius based on power level
            PocketDimensionManager.setPlayerRadius(uuid, targetRadius, server)
            // Mark as initialized
            PocketDimensionManager.markPocketInitialized(uuid, server)
        } else {
            // Returning player - check if pocket needs expansion
            val currentRadius = PocketDimensionManager.getPlayerRadius(uuid, server)
            // A pocket only ever grows. A lower level than the stored radius leaves the pocket at
            // its larger size.
            if (targetRadius > currentRadius) {
                // Expand the pocket
                PocketDimensionManager.expandPocket(pocketWorld, pocketCenter, currentRadius, targetRadius)
                PocketDimensionManager.setPlayerRadius(uuid, targetRadius, server)
            }
        }

        // Get the spawn position in the pocket (center of space)
        val spawnPos = PocketDimensionManager.getSpawnPosition(pocketCenter, targetRadius)

        // Play effects and sounds at origin
        if (originalLevel != null) {
            spawnTeleportParticles(originalLevel, player.position())
            // Play temporal shift and blink sounds at departure
            originalLevel.playSound(null, player.blockPosition(), ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
            originalLevel.playSound(null, player.blockPosition(), ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        }

        // Teleport player to the pocket dimension
        player.teleportTo(
            pocketWorld,
            spawnPos.x + 0.5,
            spawnPos.y.toDouble(),
            spawnPos.z + 0.5,
            player.yRot,
            player.xRot
        )

        // Spawn effects and sounds at arrival
        spawnTeleportParticles(pocketWorld, player.position())
        player.playNotifySound(ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.playNotifySound(ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        return true
    }

    /**
     * Teleport player back to the dimension they came from.
     */
    private fun exitPocketDimension(player: ServerPlayer, currentLevel: ServerLevel): Boolean {
        // Get saved return position
        val entryData = getEntryPosition(player)

        // If no saved position, fall back to overworld spawn
        if (entryData == null) {
            // Play effects at departure from pocket
            spawnTeleportParticles(currentLevel, player.position())
            currentLevel.playSound(null, player.blockPosition(), ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

            val overworld = player.server.overworld()
            val spawnPos = overworld.sharedSpawnPos

            player.teleportTo(
                overworld,
                spawnPos.x + 0.5,
                spawnPos.y.toDouble(),
                spawnPos.z + 0.5,
                player.yRot,
                player.xRot
            )

            // Spawn effects at arrival
            spawnTeleportParticles(overworld, player.position())
            // The block position is captured now so the delayed sound plays where the player
            // arrived, whatever they do in the next ticks.
            val arrivalPos = player.blockPosition()
            
            // The arrival sound is queued for 4 server ticks later rather than played right away.
            player.server.tell(TickTask(
                player.server.tickCount + 4, 
                Runnable {
                    overworld.playSound(null, arrivalPos, ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
                }
            ))
            
            return true
        }

        // Get the dimension to return to
        val dimension = entryData.dimension
        // When the saved dimension is missing, the player stays in the pocket and the entry
        // position is kept.
        val targetLevel = player.server.getLevel(dimension)
            ?: run {
                player.sendSystemMessage(Component.literal("§cOriginal dimension not found!"))
                return false
            }

        // Play effects at departure from pocket
        spawnTeleportParticles(currentLevel, player.position())
        currentLevel.playSound(null, player.blockPosition(), ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        // Teleport player back
        player.teleportTo(
            targetLevel,
            entryData.x,
            entryData.y,
            entryData.z,
            player.yRot,
            player.xRot
        )

        // Spawn effects at arrival
        spawnTeleportParticles(targetLevel, player.position())
        val arrivalPos = player.blockPosition()
        
        player.server.tell(TickTask(
            player.server.tickCount + 4, 
            Runnable {
                targetLevel.playSound(null, arrivalPos, ModSounds.TEMPORAL_SHIFT_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
            }
        ))

        // Clear saved position
        clearEntryPosition(player)

        return true
    }

    /**
     * Send the target entity (player or mob) to the caster's own pocket dimension,
     * or extract it if it is already in a pocket dimension.
     */
    private fun sendTargetToPocket(player: ServerPlayer, pocketWorld: ServerLevel, level: Int): Boolean {
        // Get the entity the player is looking at
        val target = getLookTarget(player, getTargetRange(level)) ?: return false
        // Can be null for a non-server level, in which case departure effects are skipped.
        val targetLevel = target.level() as? ServerLevel

        // Check if target is already in a pocket dimension - extract them
        if (PocketDimensionRegistry.isInPocketDimension(target.level())) {
            // Only players and mobs can be pulled out; other living entities are refused with a
            // message.
            return when (target) {
                is ServerPlayer -> extractPlayerFromPocket(player, target)
                is Mob -> extractMobFromPocket(player, target, pocketWorld)
                else -> {
                    player.sendSystemMessage(Component.literal("§c${target.type.description.string} is already in a pocket dimension!"))
                    false
                }
            }
        }

        // Handle ServerPlayer - send to caster's pocket
        return when (target) {
            is ServerPlayer -> sendPlayerToPocket(player, target, pocketWorld, targetLevel)
            is Mob -> sendMobToPocket(player, target, pocketWorld, targetLevel)
            else -> {
                player.sendSystemMessage(Component.literal("§cCannot send this entity type!"))
                false
            }
        }
    }

    /**
     * Extract a player from the pocket dimension back to their original world.
     */
    private fun extractPlayerFromPocket(caster: ServerPlayer, target: ServerPlayer): Boolean {
        // Play departure sound at target location (on player)
        target.playNotifySound(ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        
        // Use the ejection logic from forceExitFromPocket
        val success = forceExitFromPocket(target)
        // False when the target is not in a pocket level, e.g. if they left between targeting and
        // this call.
        if (!success) {
            caster.sendSystemMessage(Component.literal("§cCould not extract ${target.name.string}!"))
            return false
        }
        
        // Play arrival sound at destination (on player)
        target.playNotifySound(ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        caster.sendSystemMessage(Component.literal("§d✦ Extracted ${target.name.string} from pocket dimension"))
        return true
    }

    /**
     * Extract a mob from the pocket dimension to the caster's saved entry position.
     */
    private fun extractMobFromPocket(player: ServerPlayer, target: Mob, pocketWorld: ServerLevel): Boolean {
        // Retrieve saved entry position
        val entryData = getEntryPosition(player) ?: run {
            // The mob is placed at the caster's own saved entry, so the caster must have entered a
            // pocket and not yet left it.
            player.sendSystemMessage(Component.literal("§cNo return position saved!"))
            return false
        }
        val targetDimension = entryData.dimension

        val targetLevel = player.server.getLevel(targetDimension) ?: run {
            player.sendSystemMessage(Component.literal("§cOriginal dimension not found!"))
            return false
        }

        val mobName = target.type.description.string
        val mobPos = target.position()

        // Departure effects at mob location (in pocket)
        spawnPoofEffect(pocketWorld, mobPos)
        pocketWorld.playSound(null, target.blockPosition(), ModSounds.BLINK.get(), SoundSource.NEUTRAL, 1.0f, 1.0f)

        // Remove from pocket and recreate in original dimension
        val mobData = target.saveWithoutId(CompoundTag())
        // The original is discarded before the copy is added. The saved tag carries the entity's
        // UUID, so the old entity is gone before its copy enters a level.
        target.discard()

        // Create new mob at the caster's entry position with preserved data
        val newMob = target.type.create(targetLevel)
        if (newMob != null) {
            newMob.load(mobData)
            // This comes after load because load restores the position stored in the tag. The mob
            // is then placed at the caster's saved entry point, not the mob's own.
            newMob.moveTo(entryData.x, entryData.y, entryData.z, target.yRot, target.xRot)
            targetLevel.addFreshEntity(newMob)

            // Arrival effects
            spawnPoofEffect(targetLevel, newMob.position())
            targetLevel.playSound(null, newMob.blockPosition(), ModSounds.BLINK.get(), SoundSource.NEUTRAL, 1.0f, 1.0f)
        }

        player.sendSystemMessage(Component.literal("§d✦ Extracted $mobName from pocket dimension"))
        return true
    }

    /**
     * Send a player to the caster's pocket dimension.
     */
    private fun sendPlayerToPocket(player: ServerPlayer, target: ServerPlayer, pocketWorld: ServerLevel, targetLevel: ServerLevel?): Boolean {
        // Save the target player's return position
        saveEntryPosition(target)

        // Get or create caster's pocket position
        val pocketCenter = PocketDimensionManager.getOrCreatePocketPosition(player)
        // The pocket belongs to the caster. The target is only a visitor, and their own return
        // point is what was saved just above.
        val server = player.server

        // Get power level for pocket radius
        val level = CompoundVData.getCompoundVData(player).powerLevel
        val radius = getPocketRadius(level)

        // Initialize pocket if needed
        if (!PocketDimensionManager.isPocketInitialized(player.uuid, server)) {
            // Same first-time setup as enterPocketDimension, but an existing pocket is never
            // expanded here.
            PocketDimensionManager.buildPocketWalls(pocketWorld, pocketCenter, radius)
            PocketDimensionManager.setPlayerRadius(player.uuid, radius, server)
            PocketDimensionManager.markPocketInitialized(player.uuid, server)
        }

        // Get spawn position for target
        val spawnPos = PocketDimensionManager.getSpawnPosition(pocketCenter)

        // Departure effects
        if (targetLevel != null) {
            // Effects play before the teleport, while target.position() is still in the old world.
            spawnPoofEffect(targetLevel, target.position())
            targetLevel.playSound(null, target.blockPosition(), ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        }

        // Teleport
        target.teleportTo(
            pocketWorld,
            spawnPos.x + 0.5,
            spawnPos.y.toDouble(),
            spawnPos.z + 0.5,
            target.yRot,
            target.xRot
        )

        // Arrival effects
        spawnPoofEffect(pocketWorld, target.position())
        pocketWorld.playSound(null, target.blockPosition(), ModSounds.BLINK.get(), SoundSource.PLAYERS, 1.0f, 1.0f)

        player.sendSystemMessage(Component.literal("§d✦ Sent ${target.name.string} to your pocket dimension"))
        target.sendSystemMessage(Component.literal("§d✦ You were sent to ${player.name.string}'s pocket dimension"))
        return true
    }

    /**
     * Send a mob to the caster's pocket dimension.
     */
    private fun sendMobToPocket(player: ServerPlayer, target: Mob, pocketWorld: ServerLevel, targetLevel: ServerLevel?): Boolean {
        // Get or create caster's pocket position
        val pocketCenter = PocketDimensionManager.getOrCreatePocketPosition(player)
        val server = player.server

        // Get power level for pocket radius
        val level = CompoundVData.getCompoundVData(player).powerLevel
        val radius = getPocketRadius(level)

        // Initialize pocket if needed
        if (!PocketDimensionManager.isPocketInitialized(player.uuid, server)) {
            PocketDimensionManager.buildPocketWalls(pocketWorld, pocketCenter, radius)
            PocketDimensionManager.setPlayerRadius(player.uuid, radius, server)
            PocketDimensionManager.markPocketInitialized(player.uuid, server)
        }

        // Get spawn position
        val spawnPos = PocketDimensionManager.getSpawnPosition(pocketCenter)
        val mobName = target.type.description.string

        // Departure effects
        if (targetLevel != null) {
            spawnPoofEffect(targetLevel, target.position())
            targetLevel.playSound(null, target.blockPosition(), ModSounds.BLINK.get(), SoundSource.NEUTRAL, 1.0f, 1.0f)
        }

        // Remove from original dimension and recreate in pocket
        val mobData = target.saveWithoutId(CompoundTag())
        // Same order as extraction: discard first, then add the loaded copy, since the copy reuses
        // the original's saved tag including its UUID.
        target.discard()

        // Create new mob in pocket with preserved data
        val newMob = target.type.create(pocketWorld)
        if (newMob != null) {
            newMob.load(mobData)
            // This overrides the position that load read from the tag, so the mob lands at the
            // pocket spawn point.
            newMob.moveTo(
                spawnPos.x + 0.5,
                spawnPos.y.toDouble(),
                spawnPos.z + 0.5,
                target.yRot,
                target.xRot
            )
            pocketWorld.addFreshEntity(newMob)

            // Arrival effects
            spawnPoofEffect(pocketWorld, newMob.position())
            pocketWorld.playSound(null, newMob.blockPosition(), ModSounds.BLINK.get(), SoundSource.NEUTRAL, 1.0f, 1.0f)
        }

        player.sendSystemMessage(Component.literal("§d✦ Sent $mobName to your pocket dimension"))
        return true
    }

    private fun spawnPoofEffect(level: ServerLevel, pos: Vec3) {
        level.sendParticles(
            ParticleTypes.POOF,
            pos.x, pos.y + 1.0, pos.z,
            30,
            0.4, 0.6, 0.4,
            0.05
        )
        level.sendParticles(
            ParticleTypes.ENCHANT,
            pos.x, pos.y + 0.5, pos.z,
            20,
            0.3, 0.4, 0.3,
            0.02
        )
    }

    /**
     * Returns the hit along the look ray up to range blocks from the eyes. The caster and any
     * non-living entity are ignored, and it returns null if nothing is hit.
     */
    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val eyePos = player.getEyePosition(1f)
        val lookVec = player.lookAngle
        val endPos = eyePos.add(lookVec.scale(range))

        // Search box stretched along the look direction
        val searchBox = player.boundingBox
            .expandTowards(lookVec.scale(range))
            .inflate(2.0)

        // Find the first living entity along the ray
        val entityHit = ProjectileUtil.getEntityHitResult(
            player,
            eyePos,
            endPos,
            searchBox,
            { it is LivingEntity && it != player },
            range * range
        )

        return entityHit?.entity as? LivingEntity
    }

    private fun spawnTeleportParticles(level: ServerLevel, pos: Vec3) {
        level.sendParticles(
            ParticleTypes.PORTAL,
            pos.x, pos.y + 1.0, pos.z,
            50,
            0.5, 0.8, 0.5,
            0.1
        )
        level.sendParticles(
            ParticleTypes.REVERSE_PORTAL,
            pos.x, pos.y + 1.0, pos.z,
            30,
            0.3, 0.5, 0.3,
            0.05
        )
    }

    /**
     * Stores the dimension id string and the exact double coordinates, so the return is to the
     * precise spot, not a block center.
     */
    private fun saveEntryPosition(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.putString(ENTRY_DIM_KEY, player.level().dimension().location().toString())
        data.powerData.putDouble(ENTRY_X_KEY, player.x)
        data.powerData.putDouble(ENTRY_Y_KEY, player.y)
        data.powerData.putDouble(ENTRY_Z_KEY, player.z)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Returns null only when the dimension key is absent. The coordinates are read without their
     * own presence check.
     */
    private fun getEntryPosition(player: ServerPlayer): EntryData? {
        val data = CompoundVData.getCompoundVData(player)

        if (!data.powerData.contains(ENTRY_DIM_KEY)) {
            return null
        }

        val dimString = data.powerData.getString(ENTRY_DIM_KEY)
        val dimension = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.parse(dimString)
        )

        return EntryData(
            dimension,
            data.powerData.getDouble(ENTRY_X_KEY),
            data.powerData.getDouble(ENTRY_Y_KEY),
            data.powerData.getDouble(ENTRY_Z_KEY)
        )
    }

    /**
     * Removes the same four keys that saveEntryPosition writes, leaving the rest of powerData
     * untouched.
     */
    private fun clearEntryPosition(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.remove(ENTRY_DIM_KEY)
        data.powerData.remove(ENTRY_X_KEY)
        data.powerData.remove(ENTRY_Y_KEY)
        data.powerData.remove(ENTRY_Z_KEY)
        CompoundVData.setCompoundVData(player, data)
    }

    /**
     * Level 1 falls to the default range, though crouch targeting is rejected below level 2 before
     * this is used.
     */
    private fun getTargetRange(level: Int): Double = when (level) {
        2 -> 5.0         // Short range at level 2
        3 -> 8.0         // Medium range at level 3
        4 -> 12.0        // Longer range at level 4
        5 -> 16.0        // Max range at master level
        else -> 5.0
    }

    /**
     * The return point read back from powerData, with the dimension already parsed into a level
     * key.
     */
    private data class EntryData(
        val dimension: ResourceKey<Level>,
        val x: Double,
        val y: Double,
        val z: Double
    )
}
