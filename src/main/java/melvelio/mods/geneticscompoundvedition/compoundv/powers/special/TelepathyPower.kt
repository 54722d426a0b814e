/*
 * Gathers another player's state, split into sections unlocked by power level, and sends it to the
 * user in an STelepathyDataPacket. canActivateCustom and executeActivation each cast a fresh ray
 * from the user's eyes through getLookTarget to find a living player, with a range set by level.
 * buildPacket then fills each section only when the level reaches its threshold (2, 3, 4 or 5).
 * Locked sections go out as empty lists, nulls or zeros, so the packet always carries every field.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STelepathyDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.Container
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.projectile.ProjectileUtil

/**
 * Telepathy (Special) — ActivatedPower
 * Reads the mind of the player you look at and opens the Telepathy screen. Each level adds a section:
 * L1 vitals, L2 power and effects, L3 armour and inventory, L4 bed/spawn and last death, L5 nearby containers.
 */
class TelepathyPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("telepathy")
    override val displayName: MutableComponent = Component.literal("Telepathy")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Read the mind of the player you look at"),
        Component.literal("L1 vitals • L2 power & effects • L3 armor & inventory"),
        Component.literal("L4 bed & last death • L5 nearby containers"),
        Component.literal("Range and cooldown scale with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/telepathy.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * One XP per mind read.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        // Level 5, and any level outside 1..4 such as 0, falls to the last branch and needs 100.
        1 -> 15; 2 -> 30; 3 -> 50; 4 -> 75; else -> 100
    }

    /**
     * Levels 1 and 2 cost 2 hunger; level 3 and up, and any unknown level, cost 1.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(
        hunger = when (level) { 1, 2 -> 2; else -> 1 }
    )

    /**
     * Falls by 5_000 per level, from 30_000 at level 1 to 10_000 at level 5; any other level gets
     * the level-1 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 30_000L
        2 -> 25_000L
        3 -> 20_000L
        4 -> 15_000L
        5 -> 10_000L
        else -> 30_000L
    }

    /**
     * 10 blocks at level 1 plus 5 per level after that, so level 3 reaches 20; unknown levels get
     * 10.
     */
    private fun getRange(level: Int): Double = when (level) {
        1 -> 10.0; 2 -> 15.0; 3 -> 20.0; 4 -> 25.0; 5 -> 30.0; else -> 10.0
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        // Only checks that a target exists and discards it; executeActivation repeats the search.
        getLookTarget(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.literal("§cNo player in sight."))
        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // The target can leave the line of sight between the check and this call; activation then
        // returns false and nothing is sent.
        val target = getLookTarget(player, getRange(level)) ?: return false
        // The packet goes to the user, not to the player whose mind is read.
        buildPacket(target, level).messagePlayer(player)
        // A null excluded player makes the sound play for every nearby player, the user included,
        // at the user's position.
        player.level().playSound(null, player.x, player.y, player.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8f, 1.4f)
        player.sendSystemMessage(Component.literal("§d✦ You read ${target.name.string}'s mind."))
        return true
    }

    private fun buildPacket(target: ServerPlayer, level: Int): STelepathyDataPacket {
        val data = CompoundVData.getCompoundVData(target)
        val power = if (level >= 2) data.powerInstance else null
        // Amplifier is zero-based, so +1 gives the shown rank; duration is in ticks, and integer
        // division by 20 gives whole seconds, e.g. 610 ticks shows as 30s.
        val effects = if (level >= 2) target.activeEffects.map {
            "${it.effect.displayName.string} ${it.amplifier + 1} (${it.duration / 20}s)"
        } else emptyList()

        // Level 3: armour (feet to head; the screen lists it head first) and the 8 most plentiful
        // items, counts summed per item name.
        val armor = if (level >= 3) listOf(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD).map {
            val stack = target.getItemBySlot(it)
            // An empty slot becomes a dash, so the list always holds four entries in slot order.
            if (stack.isEmpty) "—" else stack.hoverName.string
        } else emptyList()
        val inventory = if (level >= 3) {
            val counts = linkedMapOf<String, Int>()
            // Stacks are merged by display name, so two stacks of 64 of the same item become one
            // entry with 128. Different items that share a hover name are merged as well.
            target.inventory.items.filter { !it.isEmpty }.forEach { counts.merge(it.hoverName.string, it.count, Int::plus) }
            // sortedWith is stable, so entries the comparator ranks equal keep the order in which
            // they were first seen in the inventory.
            counts.entries.sortedWith(TelepathyPowerSortComparator()).take(8).map { "${it.key} x${it.value}" }
        } else emptyList()

        // Level 4: bed/anchor and the last death recorded by OtherPlayerEvents.
        val spawn = if (level >= 4) target.respawnPosition else null
        // Absent keys read as false, 0 or an empty string, so a target with no recorded death
        // gives hasDeath false.
        val tag = target.persistentData
        val hasDeath = level >= 4 && tag.getBoolean("_tele_death_set")

        // Level 5: containers within 12 blocks of the target, nearest first.
        val chests = if (level >= 5) {
            val center = target.blockPosition()
            // The box spans 25×13×25 positions, 8125 in all. betweenClosed reuses one mutable
            // position, so each one is made immutable before it is kept for sorting.
            BlockPos.betweenClosed(center.offset(-12, -6, -12), center.offset(12, 6, 12))
                .map { it.immutable() }
                .filter { target.level().getBlockEntity(it) is Container }
                .sortedBy { it.distSqr(center) }
                .take(6)
                .map { Triple(it.x, it.y, it.z) }
        } else emptyList()

        // Positional arguments must match STelepathyDataPacket's parameter order. A missing spawn
        // is sent as 0,0,0 with a false flag. A power that is hidden or absent is sent as an empty
        // name with level 0.
        return STelepathyDataPacket(
            target.name.string, level, target.health, target.maxHealth, target.foodData.foodLevel, target.experienceLevel,
            power?.displayName?.string ?: "", if (power != null) data.powerLevel else 0,
            effects, inventory, armor,
            spawn != null, spawn?.x ?: 0, spawn?.y ?: 0, spawn?.z ?: 0, target.respawnDimension.location().toString(),
            hasDeath, tag.getInt("_tele_death_x"), tag.getInt("_tele_death_y"), tag.getInt("_tele_death_z"),
            tag.getString("_tele_death_dim"),
            chests
        )
    }

    private fun getLookTarget(player: ServerPlayer, range: Double): ServerPlayer? {
        val start = player.eyePosition
        val end = start.add(player.lookAngle.scale(range))
        val box = player.boundingBox.expandTowards(player.lookAngle.scale(range)).inflate(1.5)
        // The hit is the nearest entity whose box the eye ray crosses within squared distance
        // range*range, filtered to living players other than the user. Blocks in between are not
        // checked. The search box is the user's box swept along the look vector and grown by 1.5.
        val hit = ProjectileUtil.getEntityHitResult(player, start, end, box, { it is ServerPlayer && it != player && it.isAlive }, range * range)
        return hit?.entity as? ServerPlayer
    }
}
