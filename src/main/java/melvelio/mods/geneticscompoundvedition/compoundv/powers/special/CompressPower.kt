/*
 * Turns a looked-at living mob or container block into a cell item, and turns a held cell back
 * into that mob or block. Activation picks one path, in this priority order: a filled cell in the
 * main hand means release, a mob on the look ray means compress it, and a container block means
 * compress that block. Compressing saves the target's NBT into a fresh cell and gives the cell to
 * the player before removing the original. Releasing reads that NBT back, spawns or places it in
 * an empty spot near the player, and then uses up one cell. Range, hunger cost and cooldown all
 * depend on the power level, 1 to 5.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.item.CompressedCellItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.Container
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.ProjectileUtil
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3

class CompressPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("compress")
    override val displayName: MutableComponent = Component.literal("Compress")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Compress a mob or container into a cell"),
        Component.literal("Use again while holding the cell to release it")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/compress.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * Higher levels cost less hunger. Any level outside 1..5 falls back to the level-1 cost of 3.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = when (level) {
        1 -> PowerCost(hunger = 3)
        2 -> PowerCost(hunger = 2)
        3 -> PowerCost(hunger = 2)
        4 -> PowerCost(hunger = 1)
        5 -> PowerCost(hunger = 1)
        else -> PowerCost(hunger = 3)
    }

    /**
     * The result is in milliseconds. For example, level 1 gives 3 * 60 * 1000 = 180000 ms and
     * level 4 gives 15000 ms. Unknown levels get the level-1 cooldown.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 3 * 60 * 1000L
        2 -> 2 * 60 * 1000L
        3 -> 1 * 60 * 1000L
        4 -> 15 * 1000L
        5 -> 5 * 1000L
        else -> 3 * 60 * 1000L
    }

    /**
     * This follows the same priority order as executeActivation, so the check and the action agree
     * on which path runs. The bans on players and the ender dragon are checked only here. A filled
     * cell succeeds at once, without any target.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        val held = player.mainHandItem
        if (held.`is`(ModItems.COMPRESSED_CELL.get()) && CompressedCellItem.isCompressed(held)) {
            return PowerActivationResult.Success
        }

        val targetEntity = getTargetEntity(player, getRange(level))
        if (targetEntity != null) {
            if (targetEntity is Player) {
                return PowerActivationResult.Failure(Component.literal("Cannot compress players."))
            }
            if (targetEntity.type == EntityType.ENDER_DRAGON) {
                return PowerActivationResult.Failure(Component.literal("Cannot compress this entity."))
            }
            return PowerActivationResult.Success
        }

        val blockHit = getTargetBlock(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.literal("No valid target."))

        // Only block entities that implement Container pass. Blocks with no block entity get null
        // here and are rejected.
        val blockEntity = player.level().getBlockEntity(blockHit.blockPos)
        if (blockEntity !is Container) {
            return PowerActivationResult.Failure(Component.literal("Target is not a container."))
        }

        return PowerActivationResult.Success
    }

    /**
     * Each branch returns false when its target has gone since the check, so nothing is consumed
     * or removed.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val held = player.mainHandItem
        if (held.`is`(ModItems.COMPRESSED_CELL.get()) && CompressedCellItem.isCompressed(held)) {
            return releaseCompressed(player, held, level)
        }

        val targetEntity = getTargetEntity(player, getRange(level))
        if (targetEntity != null) {
            return compressEntity(player, targetEntity, level)
        }

        val blockHit = getTargetBlock(player, getRange(level)) ?: return false
        val blockEntity = player.level().getBlockEntity(blockHit.blockPos) ?: return false
        if (blockEntity !is Container) return false

        return compressBlock(player, blockHit.blockPos, blockEntity)
    }

    private fun compressEntity(player: ServerPlayer, target: LivingEntity, level: Int): Boolean {
        playCompressTriggerSound(player)

        // saveWithoutId leaves out the type key, so the type is stored on its own as a registry
        // key string such as "minecraft:cow". That string is what EntityType.byString reads back
        // on release.
        val entityTag = CompoundTag()
        target.saveWithoutId(entityTag)

        val cell = ItemStack(ModItems.COMPRESSED_CELL.get())
        val entityId = net.minecraft.world.entity.EntityType.getKey(target.type).toString()
        CompressedCellItem.makeEntityCell(cell, target.displayName.string, entityId, entityTag)

        val given = giveCompressedItem(player, cell, level)
        if (!given) return false

        // The mob is removed only after the cell has been handed over.
        target.discard()
        playCompressEffects(player)
        return true
    }

    private fun compressBlock(player: ServerPlayer, pos: BlockPos, blockEntity: BlockEntity): Boolean {
        playCompressTriggerSound(player)

        val serverLevel = player.level() as? ServerLevel ?: return false
        val state = serverLevel.getBlockState(pos)
        val stateTag = net.minecraft.nbt.NbtUtils.writeBlockState(state)

        // Position keys are written here, but on release they are replaced with the new position
        // before loading, so the block entity takes its new location.
        val blockTag = blockEntity.saveWithoutMetadata()
        blockTag.putInt("x", pos.x)
        blockTag.putInt("y", pos.y)
        blockTag.putInt("z", pos.z)

        val item = ItemStack(ModItems.COMPRESSED_CELL.get())
        val blockName = state.block.name.string
        CompressedCellItem.makeBlockCell(item, blockName, stateTag, blockTag)

        val given = giveCompressedItem(player, item, getLevel(player))
        if (!given) return false

        // Drop the block entity first so the container's contents are not spilled.
        serverLevel.removeBlockEntity(pos)
        serverLevel.removeBlock(pos, false)
        playCompressEffects(player)
        return true
    }

    /**
     * When a block is under the crosshair, the target is the empty cell touching the face that was
     * hit. For example, hitting the UP face of (5,70,5) targets (5,71,5). With no hit, it uses the
     * block in front of the player's horizontal facing.
     */
    private fun releaseCompressed(player: ServerPlayer, stack: ItemStack, level: Int): Boolean {
        val data = stack.tag ?: return false
        val type = data.getString("geneticscompoundvedition_compressed_type")

        val hitResult = getTargetBlock(player, getRange(level))
        val targetPos = hitResult?.blockPos?.relative(hitResult.direction)
            ?: player.blockPosition().relative(player.direction)

        val serverLevel = player.level() as? ServerLevel ?: return false
        if (!serverLevel.getBlockState(targetPos).isAir) {
            // Fall back to the space above the player when the target is blocked.
            val fallback = player.blockPosition().above(2)
            if (!serverLevel.getBlockState(fallback).isAir) {
                player.sendSystemMessage(Component.literal("Target space is not empty."))
                return false
            }
            return releaseAtPosition(player, stack, fallback, serverLevel, type, data)
        }

        return releaseAtPosition(player, stack, targetPos, serverLevel, type, data)
    }

    private fun releaseAtPosition(
        player: ServerPlayer,
        stack: ItemStack,
        targetPos: BlockPos,
        level: ServerLevel,
        type: String,
        data: CompoundTag
    ): Boolean {
        // This check runs again, so the method also handles positions passed straight in, such as
        // the fallback.
        if (!level.getBlockState(targetPos).isAir) {
            player.sendSystemMessage(Component.literal("Target space is not empty."))
            return false
        }

        // The type string must be "entity" or "block". Anything else returns false and the cell is
        // not shrunk.
        when (type) {
            "entity" -> {
                val entityId = data.getString("geneticscompoundvedition_compressed_entity_id")
                val entityNbt = data.getCompound("geneticscompoundvedition_compressed_entity_nbt")
                val entityType = net.minecraft.world.entity.EntityType.byString(entityId).orElse(null) ?: return false
                val entity = entityType.create(level) ?: return false
                entity.load(entityNbt)
                // atCenterOf adds 0.5 on each axis. For example, (10,64,-3) becomes
                // (10.5,64.5,-2.5).
                entity.moveTo(Vec3.atCenterOf(targetPos))
                if (!level.addFreshEntity(entity)) {
                    // The cell is used up even if this second spawn attempt also returns false.
                    level.addFreshEntityWithPassengers(entity)
                }
            }
            "block" -> {
                val blockStateTag = data.getCompound("geneticscompoundvedition_compressed_block_state")
                val state = net.minecraft.nbt.NbtUtils
                    .readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), blockStateTag)
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(targetPos, state, 3)

                val blockNbt = if (data.contains("geneticscompoundvedition_compressed_block_nbt"))
                    data.getCompound("geneticscompoundvedition_compressed_block_nbt") else null
                // The saved data is applied only if the placed state made a block entity at the
                // new spot.
                if (blockNbt != null) {
                    val be = level.getBlockEntity(targetPos)
                    if (be != null) {
                        blockNbt.putInt("x", targetPos.x)
                        blockNbt.putInt("y", targetPos.y)
                        blockNbt.putInt("z", targetPos.z)
                        be.load(blockNbt)
                        be.setChanged()
                    }
                }
            }
            else -> return false
        }

        // One cell is taken from the held stack, which is the stack the release started from.
        stack.shrink(1)
        playReleaseEffects(player)
        return true
    }

    /**
     * A copy goes into the inventory first. If the inventory is full, a copy is dropped at the
     * player instead, so the result is true either way.
     */
    private fun giveCompressedItem(player: ServerPlayer, stack: ItemStack, level: Int): Boolean {
        val directToInventory = level >= 4
        val added = player.inventory.add(stack.copy())
        if (!added) player.drop(stack.copy(), false)
        return true
    }

    private fun playCompressEffects(player: ServerPlayer) {
        val level = player.level()
        // Passing null as the player plays the sound to everyone nearby, the user included.
        level.playSound(null, player.x, player.y, player.z, SoundEvents.ZOMBIE_INFECT, SoundSource.PLAYERS, 0.6f, 1.2f)
    }

    private fun playReleaseEffects(player: ServerPlayer) {
        val level = player.level()
        level.playSound(null, player.x, player.y, player.z, SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 0.8f, 1.0f)
    }

    /**
     * This plays as soon as a compress starts, before any save, so it is heard even if later steps
     * return false.
     */
    private fun playCompressTriggerSound(player: ServerPlayer) {
        val level = player.level()
        level.playSound(
            null,
            player.x, player.y, player.z,
            ModSounds.REWIND.get(),
            SoundSource.PLAYERS,
            1.0f, 1.0f
        )
    }

    /**
     * This is the ray length in blocks. Level 3 reaches 6 blocks, and unknown levels use 4.0, the
     * same as level 2.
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
     * The stored level is clamped, so 0 becomes 1 and 7 becomes 5.
     */
    private fun getLevel(player: ServerPlayer): Int {
        val data = CompoundVData.getCompoundVData(player)
        return data.powerLevel.coerceIn(1, 5)
    }

    /**
     * The ray uses outline shapes and passes through fluids. A miss gives null rather than a MISS
     * result, so callers only ever see real block hits.
     */
    private fun getTargetBlock(player: ServerPlayer, range: Double): BlockHitResult? {
        val eyePos = player.eyePosition
        val look = player.lookAngle
        val endPos = eyePos.add(look.scale(range))
        val context = ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)
        val result = player.level().clip(context)
        if (result.type != HitResult.Type.BLOCK) return null
        return result
    }

    private fun getTargetEntity(player: ServerPlayer, range: Double): LivingEntity? {
        val eyePos = player.eyePosition
        val look = player.lookAngle
        // The entity ray stops at the first block hit, so mobs behind a wall are not picked up.
        val blockHit = getTargetBlock(player, range)
        val endPos = blockHit?.location ?: eyePos.add(look.scale(range))
        // The box is swept along the look vector and grown by 2 blocks so mobs just off the ray
        // are considered. The last argument is a squared distance, e.g. range 10 allows 100 when
        // no block is in the way.
        val box = player.boundingBox.expandTowards(look.scale(range)).inflate(2.0)
        val hit: EntityHitResult = ProjectileUtil.getEntityHitResult(
            player,
            eyePos,
            endPos,
            box,
            { it is LivingEntity && it != player },
            eyePos.distanceToSqr(endPos)
        ) ?: return null
        // If nothing lies along the segment, getEntityHitResult returns null and this method
        // returns null too.
        return hit.entity as? LivingEntity
    }
}
