/*
 * A timed power that, while active, periodically tries to advance growth of crops, saplings, stems
 * and other bonemeal-growable blocks in a box around the player. Activation toggles it off when it
 * is already running and otherwise defers to DurationPower. executeDurationActivation announces
 * the duration and radius, onDurationTick does the periodic work, and onDurationExpire reports and
 * resets the running total. Radius, scan interval, per-block chance and hunger drain all come from
 * level tables that fall back to level 1 values outside 1..5. The grown count is kept between
 * ticks in power data under "_total_grown".
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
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
import net.minecraft.world.level.block.BonemealableBlock
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.SaplingBlock
import net.minecraft.world.level.block.StemBlock

class GreenThumbPower : DurationPower() {
    override val id: ResourceLocation = OtherUtil.modResource("green_thumb")
    override val displayName = Component.m_237113_("Green Thumb")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Crops grow faster around you"),
        Component.m_237113_("Growth rate increases with power level")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/green_thumb.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.D
    override val maxLevel: Int = 5

    /**
     * Flat cost of 1 at every level.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost(1)
    }

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return 300_000L // 5 minutes
    }

    /**
     * Acts as a toggle: a second activation while running ends the effect early and still returns
     * true, so it is reported as handled rather than failed.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        if (isActive(player)) {
            onDeactivate(player, level)
            return true
        }
        return super.onActivate(player, level)
    }

    /**
     * Durations are in milliseconds; executeDurationActivation divides by 1000 for display, e.g.
     * level 4 gives 90_000 / 1000 = 90s.
     */
    override fun getDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 15_000L   // 15 segundos
            2 -> 30_000L   // 30 segundos
            3 -> 60_000L   // 1 minuto
            4 -> 90_000L   // 1 min 30s
            5 -> 120_000L  // 2 minutos
            else -> 15_000L
        }
    }

    override fun executeDurationActivation(player: ServerPlayer, level: Int): Boolean {
        player.m_213846_(Component.m_237113_("Green Thumb activated!"))
        val durationSeconds = (getDuration(player, level) / 1000).toInt()
        player.m_213846_(Component.m_237113_("Duration: ${durationSeconds}s | Radius: ${getRadius(level)} blocks"))
        player.m_213846_(Component.m_237113_("Crops within ${getRadius(level)} blocks will grow faster"))

        player.m_9236_().m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_11839_,
            SoundSource.PLAYERS,
            0.8f,
            1.2f
        )

        return true
    }

    override fun onDurationExpire(player: ServerPlayer, level: Int) {
        // Read before the reset below so the summary covers the whole activation; the count line
        // is skipped when nothing grew.
        val totalGrown = getPowerDataInt(player, "_total_grown", 0)

        player.m_213846_(Component.m_237113_("Green Thumb deactivated"))

        if (totalGrown > 0) {
            player.m_213846_(Component.m_237113_("Total plants grown: $totalGrown"))
        }

        // Clear data
        setPowerData(player, "_total_grown", 0)
    }

    /**
     * Hunger is drained first on its own schedule, then the scan runs only on ticks where game
     * time is a multiple of the level's interval, e.g. every 40 ticks at level 3.
     */
    override fun onDurationTick(player: ServerPlayer, level: Int) {
        // Returns early on a non-server level, so neither hunger drain nor growth happens there.
        val serverLevel = player.m_9236_() as? ServerLevel ?: return

        consumeHungerWhileActive(player, level)

        val tickInterval = getTickInterval(level)
        if (serverLevel.m_46467_() % tickInterval != 0L) return

        val radius = getRadius(level)
        val center = player.m_20183_()
        val growthChance = getGrowthChance(level)

        var grownCount = 0
        // The box spans radius blocks horizontally and one block above and below the player's
        // position: level 5 gives 15 × 15 × 3 = 675 positions.
        val minPos = center.m_7918_(-radius, -1, -radius)
        val maxPos = center.m_7918_(radius, 1, radius)

        // One mutable position is reused for every cell to avoid an allocation per block, so it
        // must not be kept past the current iteration.
        val pos = BlockPos.MutableBlockPos()

        for (x in minPos.m_123341_()..maxPos.m_123341_()) {
            for (y in minPos.m_123342_()..maxPos.m_123342_()) {
                for (z in minPos.m_123343_()..maxPos.m_123343_()) {
                    // The roll happens before the block is read, so each position independently
                    // has growthChance odds of being tried, e.g. about 45% of cells at level 3.
                    if (serverLevel.f_46441_.m_188501_() > growthChance) continue

                    pos.m_122178_(x, y, z)
                    val state = serverLevel.m_8055_(pos)
                    val block = state.m_60734_()

                    var didGrow = false

                    // Branches are tested in order and only the first match runs, so crops,
                    // saplings and stems take their own branches even if they are also
                    // BonemealableBlock; only the generic branch adds m_214167_ as an extra gate.
                    when {
                        block is CropBlock -> {
                            // Crops advance only when m_52307_ returns false for this state;
                            // otherwise the cell is not counted.
                            if (!block.m_52307_(state)) {
                                block.m_52263_(serverLevel, pos, state)
                                didGrow = true
                            }
                        }
                        block is SaplingBlock -> {
                            if (block.m_7370_(serverLevel, pos, state, serverLevel.f_46443_)) {
                                block.m_214148_(serverLevel, serverLevel.f_46441_, pos, state)
                                didGrow = true
                            }
                        }
                        block is StemBlock -> {
                            if (block.m_7370_(serverLevel, pos, state, serverLevel.f_46443_)) {
                                block.m_214148_(serverLevel, serverLevel.f_46441_, pos, state)
                                didGrow = true
                            }
                        }
                        block is BonemealableBlock -> {
                            if (block.m_7370_(serverLevel, pos, state, serverLevel.f_46443_) &&
                                block.m_214167_(serverLevel, serverLevel.f_46441_, pos, state)) {
                                block.m_214148_(serverLevel, serverLevel.f_46441_, pos, state)
                                didGrow = true
                            }
                        }
                    }

                    // Only cells that actually advanced are counted, and each gets particles
                    // centred in the block.
                    if (didGrow) {
                        grownCount++
                        serverLevel.m_8767_(
                            ParticleTypes.f_123748_,
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                            3,
                            0.3, 0.3, 0.3,
                            0.0
                        )
                    }
                }
            }
        }

        if (grownCount > 0) {
            // The sound plays on roughly 30% of productive scans, with pitch randomised between
            // 0.8 and 1.2.
            if (serverLevel.f_46441_.m_188501_() < 0.3f) {
                serverLevel.m_5594_(
                    null,
                    player.m_20183_(),
                    SoundEvents.f_144074_,
                    SoundSource.PLAYERS,
                    0.4f,
                    0.8f + serverLevel.f_46441_.m_188501_() * 0.4f
                )
            }

            // The total accumulates across scans until onDurationExpire resets it.
            val totalGrown = getPowerDataInt(player, "_total_grown", 0) + grownCount
            setPowerData(player, "_total_grown", totalGrown)

            // The progress message needs a scan tick that is also a multiple of 200: at level 2
            // (interval 50) that happens every 200 ticks, but at level 4 (interval 30) only every
            // 600.
            if (serverLevel.m_46467_() % 200L == 0L) {
                player.m_213846_(Component.m_237113_("a $totalGrown plants grown so far"))
            }
        }
    }


    /**
     * Radius grows by one per level, from 3 at level 1 to 7 at level 5.
     */
    private fun getRadius(level: Int): Int {
        return when (level) {
            1 -> 3
            2 -> 4
            3 -> 5
            4 -> 6
            5 -> 7
            else -> 3
        }
    }

    /**
     * A shorter interval means more frequent scans: 60 ticks at level 1 down to 20 at level 5.
     */
    private fun getTickInterval(level: Int): Long {
        return when (level) {
            1 -> 60L
            2 -> 50L
            3 -> 40L
            4 -> 30L
            5 -> 20L
            else -> 60L
        }
    }

    /**
     * The per-position probability of attempting growth rises by 0.10 per level.
     */
    private fun getGrowthChance(level: Int): Float {
        return when (level) {
            1 -> 0.25f
            2 -> 0.35f
            3 -> 0.45f
            4 -> 0.55f
            5 -> 0.65f
            else -> 0.25f
        }
    }

    /**
     * Removes one food point each time game time hits a multiple of the level's interval, so
     * higher levels drain more slowly: every 20 ticks at level 1, every 200 at level 5. Skipped
     * entirely when the f_35937_ ability flag is set.
     */
    private fun consumeHungerWhileActive(player: ServerPlayer, level: Int) {
        if (player.m_150110_().f_35937_) return

        val interval = when (level) {
            1 -> 20L
            2 -> 27L
            3 -> 40L
            4 -> 80L
            5 -> 200L
            else -> 20L
        }

        if (player.m_9236_().m_46467_() % interval != 0L) return

        // At zero food the power ends itself through onDeactivate instead of draining below zero.
        if (player.m_36324_().m_38702_() > 0) {
            val data = player.m_36324_()
            data.m_38705_(data.m_38702_() - 1)
        } else {
            onDeactivate(player, level)
            player.m_213846_(Component.m_237113_("§cGreen Thumb disabled - Not enough hunger!"))
        }
    }
}
