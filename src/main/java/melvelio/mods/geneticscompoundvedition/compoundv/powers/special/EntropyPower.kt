/*
 * Pins a spherical field at the block where the power is switched on and drives all of its effects
 * from per-player power data. The field's centre, dimension and start tick are stored at switch-on
 * and read back on every tick. onActivate either flips a stored reverse flag or falls through to
 * the base toggle. onActiveTick runs each tick: it shows particles every 4 ticks, plays a warning
 * sound and runs a pulse every 60 ticks, and collapses the field when the level-based lifetime
 * runs out. Each pulse in executePulse acts on players, sampled blocks (through applyBlockEffect)
 * and living entities inside the sphere, with the reverse flag choosing which set of effects
 * applies.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.BlockTags
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.decoration.ArmorStand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.LeavesBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.IntegerProperty
import net.minecraft.world.phys.AABB

/**
 * Entropy Enjoyer — a FIXED entropy field at the position where the power was activated.
 *
 * Toggle mode: create the bubble once at your current position, then walk away.
 * The field does NOT follow the player. Duration is strictly level-based.
 *
 * SHIFT+activate (L4+) switches between Normal and Reverse mode.
 *
 * Normal mode:
 *   - Blocks near air decay one step
 *   - Armor stands drop their items and are killed
 *   - Other living entities take damage and beneficial effects are shortened
 *   - Other players' gear loses durability and their hunger drains
 *
 * Reverse mode (L4+):
 *   - Blocks near air are restored one step
 *   - Living entities are healed, mobs lose their target, harmful effects are shortened
 *   - Players' gear is repaired and their hunger refills
 */
class EntropyPower : ToggledPower() {

    /**
     * The path of this id is reused in onActiveTick to build the cooldown key, with "_toggle"
     * appended.
     */
    override val id          = OtherUtil.modResource("entropy")
    override val displayName = Component.m_237113_("Entropy Enjoyer")
    override val description = listOf(
        Component.m_237113_("Create a fixed entropy field at your position"),
        Component.m_237113_("Decays blocks, items and entities in radius"),
        Component.m_237113_("L4+: Crouch + activate to switch to reverse mode"),
    )
    override val icon        = OtherUtil.modResource("textures/power/entropy.png")
    override val category    = PowerCategory.SPECIAL
    override val tier        = PowerTier.S
    /**
     * The companion's per-level tables have explicit entries for levels 1 to 5; any other level
     * falls to their else branch, which gives the level 1 values.
     */
    override val maxLevel    = 5

    /**
     * The cost is a flat 4 for every player and level.
     */
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost(4)

    /**
     * This is a fixed 30,000 at every level; onActiveTick passes it to setCooldown when the field
     * expires on its own.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 30_000L

    // =========================================================================
    // Reverse-mode toggle via shift on activate (L4+)
    // =========================================================================
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // When m_6047_ is true, this branch only flips the stored reverse flag and returns without
        // reaching super.onActivate. A field that is already running picks up the new mode on its
        // next tick, because onActiveTick rereads the flag every tick.
        if (player.m_6047_()) {
            if (level < 4) {
                player.m_213846_(Component.m_237113_("[Entropy] Reverse mode requires level 4+"))
                return false
            }
            // The flag defaults to false, so the first flip turns reverse mode on. It survives
            // toggling the field off and on, and is reset only in onPowerRemoved.
            val reverse = !getPowerDataBoolean(player, REVERSE_KEY, false)
            setPowerData(player, REVERSE_KEY, reverse)
            player.m_213846_(
                if (reverse) Component.m_237113_("§a[Entropy] Reverse mode activated")
                else         Component.m_237113_("§c[Entropy] Normal mode activated")
            )
            return true
        }
        // Without m_6047_, the base class handles the normal toggle.
        return super.onActivate(player, level)
    }

    // =========================================================================
    // Toggle start / stop
    // =========================================================================
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        // Storing the player's block coordinates once, here, is what keeps the field fixed while
        // the player walks away. getBubbleCenter reads them back as Long and narrows them to Int.
        setPowerData(player, CENTER_X_KEY, player.m_146903_().toLong())
        setPowerData(player, CENTER_Y_KEY, player.m_146904_().toLong())
        setPowerData(player, CENTER_Z_KEY, player.m_146907_().toLong())
        // The dimension is saved as its location string, and later ticks resolve the field's level
        // from it with getPowerDataLevel.
        setPowerData(player, DIMENSION_KEY, player.level().dimension().location().toString())
        // onActiveTick subtracts this start value from the same m_46467_ counter to get elapsed
        // ticks.
        setPowerData(player, START_TICK_KEY, player.m_9236_().m_46467_())

        // Start fixed looping sound
        LoopingSoundPacket(
            player.m_20148_(), LOOP_KEY, getSoundId(ModSounds.TIME_TRAVEL_LOOP.get()),
            LoopingSoundPacket.Action.START, LOOP_VOLUME, 1.0f
        ).messagePlayer(player)

        // This reads the flag as it stands before the field starts, so a mode chosen earlier in
        // onActivate carries into the new field.
        val reverseMode = getPowerDataBoolean(player, REVERSE_KEY, false)
        val modeLabel = if (reverseMode) "§areverse" else "§cnormal"
        player.m_213846_(Component.m_237113_("[Entropy] Bubble activated — $modeLabel mode"))
        return true
    }

    /**
     * Called directly from onActiveTick on expiry and from onPowerRemoved. It removes the per-tick
     * effect and stops the loop, but leaves the stored centre data in place; onToggleOn overwrites
     * that data next time.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        // Removes the f_19597_ effect that onActiveTick reapplies every tick with a 25-tick
        // duration.
        player.m_21195_(MobEffects.f_19597_)

        // Uses the same LOOP_KEY, sound id and volume as the START packet sent in onToggleOn.
        LoopingSoundPacket(
            player.m_20148_(), LOOP_KEY, getSoundId(ModSounds.TIME_TRAVEL_LOOP.get()),
            LoopingSoundPacket.Action.STOP, LOOP_VOLUME, 1.0f
        ).messagePlayer(player)

        player.m_213846_(Component.m_237113_("[Entropy] Bubble collapsed"))
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        // now comes from the player's current level, not the stored dimension. startTick defaults
        // to now, so missing data means zero elapsed ticks and the full lifetime remaining.
        val now         = player.m_9236_().m_46467_()
        val startTick   = getPowerDataLong(player, START_TICK_KEY, now)
        // Example at level 3, where the lifetime is 700: 250 ticks after start, remaining is 450,
        // which the action bar shows as 22s after integer division by 20.
        val remaining   = maxDurationTicks(level) - (now - startTick)
        val reverseMode = getPowerDataBoolean(player, REVERSE_KEY, false)

        val modeStr = if (reverseMode) "§aREV" else "§cENT"
        // Negative remaining is clamped to 0 only for display; the expiry check below uses the raw
        // value.
        player.m_5661_(Component.m_237113_("$modeStr §r| ${(remaining / 20).coerceAtLeast(0L)}s"), true)
        // A 25-tick duration outlasts the one-tick refresh, so the effect stays on continuously
        // while the field runs.
        player.m_7292_(MobEffectInstance(MobEffects.f_19597_, 25, 1, true, false))

        // In reverse mode the caster also gets 1.0 through m_5634_ every 40 ticks, wherever they
        // stand relative to the field.
        if (reverseMode && now % 40L == 0L) player.m_5634_(1.0f)

        // Runs on every fourth tick of the absolute tick counter.
        if (now % 4L == 0L) spawnBoundaryParticles(player, level, reverseMode)

        // Warning sound 20 ticks before each pulse (pulses fire when now % 60 == 0).
        if (now % 60L == 40L && remaining > 20L) {
            // The warning plays at the stored centre in the stored dimension, so it sounds from
            // the field rather than from the caster. It uses PULSE2 in reverse mode and PULSE1 in
            // normal mode.
            val center = getBubbleCenter(player)
            val warnSound = if (reverseMode) ModSounds.ENTROPY_PULSE2.get() else ModSounds.ENTROPY_PULSE1.get()
            getPowerDataLevel(player, DIMENSION_KEY).m_5594_(null, center, warnSound, SoundSource.PLAYERS, 1.5f, 1.0f)
        }

        // Pulses follow the absolute tick counter, not the start tick, so the first pulse comes 0
        // to 59 ticks after activation. This line runs before the expiry check, so a pulse that
        // falls on the final tick still fires.
        if (now % 60L == 0L)     executePulse(player, level, reverseMode)

        // On expiry, onToggleOff stops the sound and effect, setActive(false) ends the field, and
        // a cooldown is set; this path sets a cooldown even though the player took no action.
        if (remaining <= 0L) {
            player.m_213846_(Component.m_237113_("§c[Entropy] Bubble collapsed — time expired"))
            onToggleOff(player, level)
            setActive(player, false)
            setCooldown(player, id.m_135815_() + "_toggle", getCooldownDuration(player, level))
        }
    }

    /**
     * Ends a running field using the current powerLevel from CompoundVData, then clears the
     * reverse flag so the next field starts in normal mode. Unlike natural expiry, no cooldown is
     * set here.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        if (isActive(player)) {
            onToggleOff(player, CompoundVData.getCompoundVData(player).powerLevel)
            setActive(player, false)
        }
        setPowerData(player, REVERSE_KEY, false)
    }

    // =========================================================================
    // Helpers — bubble center readers (powerData longs)
    // =========================================================================
    private fun getBubbleCenter(player: ServerPlayer): BlockPos {
        // If a key is absent, the player's current block coordinate is used instead of a stored
        // one.
        val cx = getPowerDataLong(player, CENTER_X_KEY, player.m_146903_().toLong()).toInt()
        val cy = getPowerDataLong(player, CENTER_Y_KEY, player.m_146904_().toLong()).toInt()
        val cz = getPowerDataLong(player, CENTER_Z_KEY, player.m_146907_().toLong()).toInt()
        return BlockPos(cx, cy, cz)
    }

    // =========================================================================
    // Pulse — triggers every 60 ticks (~3s)
    // =========================================================================
    private fun executePulse(player: ServerPlayer, level: Int, reverseMode: Boolean) {
        // The field stays in the dimension it was made in.
        val sl     = getPowerDataLevel(player, DIMENSION_KEY)
        // The pulse does nothing when f_8924_ is null.
        val server = player.f_8924_ ?: return
        val center = getBubbleCenter(player)
        val radius = getRadius(level)

        val radiusF  = radius.toDouble()
        // All range checks compare squared distances; for example, radius 7 at level 2 gives
        // radiusSq 49.
        val radiusSq = radiusF * radiusF
        // Entity and player distances are measured to the block's corner coordinates; boundary
        // particles use the centre plus 0.5 instead.
        val cx = center.m_123341_().toDouble(); val cy = center.m_123342_().toDouble(); val cz = center.m_123343_().toDouble()
        val rng = sl.f_46441_

        // ── Players in radius ───────────────────────────────────────────────
        for (p in server.m_6846_().m_11314_()) {
            // Players in any level other than sl are skipped.
            if (p.m_284548_() != sl) continue
            if (p.m_20275_(cx, cy, cz) > radiusSq) continue
            // Every player in range, the caster included, gets f_19604_ for 60 ticks, which
            // matches the pulse interval, so it is renewed on each pulse while they stay inside.
            p.m_7292_(MobEffectInstance(MobEffects.f_19604_, 60, 0, true, false))
        }

        // ── Blocks ──────────────────────────────────────────────────────────
        val maxBlocks = blocksPerPulse(level)
        // done counts changed blocks and attempts caps sampling at ten times the budget. At level
        // 4, with a budget of 35, the loop stops after 350 samples even when few blocks qualify.
        var done = 0; var attempts = 0
        while (done < maxBlocks && attempts < maxBlocks * 10) {
            attempts++
            val rx = rng.m_188503_(radius * 2 + 1) - radius
            // Subtracting radius centres each draw on the field. For radius 5 the bound is 11, so
            // a draw of 0 maps to -5 and a draw of 10 maps to +5.
            val ry = rng.m_188503_(radius * 2 + 1) - radius
            val rz = rng.m_188503_(radius * 2 + 1) - radius
            val pos = BlockPos(center.m_123341_() + rx, center.m_123342_() + ry, center.m_123343_() + rz)
            // Sampling inside the cube is narrowed to the sphere; samples rejected here still
            // count as attempts.
            if (pos.m_123331_(center) > radiusSq) continue  // spherical only
            val state = sl.m_8055_(pos)
            // A block is a candidate only if at least one of its six face neighbours is air;
            // buried blocks cost an attempt but are never changed.
            if (!hasAirNeighbor(sl, pos)) continue
            // applyBlockEffect returns false when no rule matched or a random roll failed, so such
            // blocks do not use up the budget.
            if (!applyBlockEffect(sl, pos, state, reverseMode)) continue
            // Particles appear only for counted changes, placed one block up from the changed
            // block's corner and centred on x and z.
            done++
            sl.m_8767_(
                if (reverseMode) ParticleTypes.f_123810_ else ParticleTypes.f_123755_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                3, 0.3, 0.3, 0.3, 0.02
            )
        }

        // ── Mobs, armor stands, entities ────────────────────────────────────
        val aabb = AABB(cx-radiusF, cy-radiusF, cz-radiusF, cx+radiusF, cy+radiusF, cz+radiusF)
        // The box query is filtered by squared distance, so entities in the corners of the box are
        // left out.
        for (entity in sl.m_6443_(LivingEntity::class.java, aabb) { e ->
            e.m_20275_(cx, cy, cz) <= radiusSq
        }) {
            // Only the caster is spared in normal mode.
            val isEntropyUser = entity.m_20148_() == player.m_20148_()
            // Branch order matters. Armor stands are caught first in normal mode. Reverse mode
            // then applies to every living entity, the caster and armor stands included. Only the
            // last branch excludes the caster.
            when {
                // Normal: armor stands drop their items and are killed
                !reverseMode && entity is ArmorStand -> {
                    // For each non-empty slot, the stack goes to m_19983_ and the slot is then set
                    // to the empty stack; m_6074_ runs after all slots are done.
                    for (slot in EquipmentSlot.values()) {
                        val item = entity.m_6844_(slot)
                        if (!item.m_41619_()) { entity.m_19983_(item); entity.m_8061_(slot, ItemStack.f_41583_) }
                    }
                    entity.m_6074_()
                }

                reverseMode -> {
                    // Each entity in range gets 2.0 through m_5634_ per pulse, on top of the
                    // caster's 1.0 every 40 ticks from onActiveTick.
                    entity.m_5634_(2.0f)
                    if (entity is Mob) entity.m_6710_(null)  // calm any hostile
                    // Halve the duration of harmful effects.
                    for (eff in entity.m_21220_().toList()) {
                        // The loop walks a toList copy, because removing and re-adding effects
                        // changes the entity's own collection. Only effects whose m_19486_ is
                        // false are shortened here.
                        if (!eff.m_19544_().m_19486_()) {
                            // The duration is halved and truncated, so 7 becomes 3, and 1 becomes
                            // 0, which removes the effect outright.
                            val newDur = (eff.m_19557_() * 0.5f).toInt()
                            if (newDur <= 0) { entity.m_21195_(eff.m_19544_()) }
                            else {
                                // Re-adding keeps the amplifier from m_19564_, but the two
                                // booleans are set to false and true whatever the original
                                // instance had.
                                entity.m_21195_(eff.m_19544_())
                                entity.m_7292_(MobEffectInstance(
                                    eff.m_19544_(), newDur, eff.m_19564_(), false, true
                                ))
                            }
                        }
                    }
                }

                else -> if (!isEntropyUser) {
                    // Normal: deal damage and shorten beneficial effects.
                    entity.m_6469_(entity.m_269291_().m_269425_(), 1.0f)
                    // Effects whose m_19486_ is true lose 20% per pulse, truncated: 100 becomes
                    // 80, 4 becomes 3, and 1 becomes 0 and is removed.
                    for (eff in entity.m_21220_().toList()) {
                        if (eff.m_19544_().m_19486_()) {
                            val newDur = (eff.m_19557_() * 0.8f).toInt()
                            if (newDur <= 0) { entity.m_21195_(eff.m_19544_()) }
                            else {
                                entity.m_21195_(eff.m_19544_())
                                entity.m_7292_(MobEffectInstance(
                                    eff.m_19544_(), newDur, eff.m_19564_(), false, true
                                ))
                            }
                        }
                    }
                }
            }
        }

        // ── Players: gear durability + hunger ───────────────────────────────
        for (p in server.m_6846_().m_11314_()) {
            // This second player pass handles gear and hunger, using the same level and
            // squared-distance filter as the first pass.
            if (p.m_284548_() != sl) continue
            if (p.m_20275_(cx, cy, cz) > radiusSq) continue
            val isEntropyUser = p.m_20148_() == player.m_20148_()

            // Reverse mode acts on every player in range, including the caster; normal mode skips
            // the caster.
            if (reverseMode) {
                for (slot in EquipmentSlot.values()) {
                    val item = p.m_6844_(slot)
                    // A stack qualifies when m_41763_ is true and m_41773_ is above zero; that
                    // value drops by one per pulse and stops at 0.
                    if (!item.m_41619_() && item.m_41763_() && item.m_41773_() > 0)
                        item.m_41721_(item.m_41773_() - 1)
                }
                val hunger = p.m_36324_()
                // The m_38702_ value rises by one per pulse, capped at 20.
                hunger.m_38705_((hunger.m_38702_() + 1).coerceAtMost(20))
            } else {
                if (!isEntropyUser) {
                    for (slot in EquipmentSlot.values()) {
                        val item = p.m_6844_(slot)
                        if (!item.m_41619_() && item.m_41763_())
                            // The m_41773_ value rises by one per pulse and is capped at m_41776_,
                            // so this code never pushes it past that value.
                            item.m_41721_((item.m_41773_() + 1).coerceAtMost(item.m_41776_()))
                    }
                    val hunger = p.m_36324_()
                    // The m_38702_ value falls by one per pulse and is floored at 0.
                    hunger.m_38705_((hunger.m_38702_() - 1).coerceAtLeast(0))
                }
            }
        }
    }

    // =========================================================================
    // Block effects
    // =========================================================================

    private fun hasAirNeighbor(sl: ServerLevel, pos: BlockPos): Boolean {
        // These are the six face neighbours; the block qualifies if any one of them reports
        // m_60795_ true.
        val nb = arrayOf(pos.m_7494_(), pos.m_7495_(), pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_())
        return nb.any { sl.m_8055_(it).m_60795_() }
    }

    /** Apply one block effect (normal or reverse), returns true if the block counts as affected. */
    private fun applyBlockEffect(level: ServerLevel, pos: BlockPos, state: BlockState, reverse: Boolean): Boolean {
        // Each matching branch makes one m_7731_ call with flag 3 and returns at once, so a call
        // changes at most one position.
        if (reverse) {
            when {
                // Reverse mode steps the normal chain back one step at a time. Normal mode turns
                // f_50069_ into f_50652_, then f_49994_, then f_49992_; reverse turns f_49992_
                // into f_49994_, then f_50652_, then f_50069_.
                state.m_60734_() == Blocks.f_49994_ -> { level.m_7731_(pos, Blocks.f_50652_.m_49966_(), 3); return true }
                state.m_60734_() == Blocks.f_49992_ -> { level.m_7731_(pos, Blocks.f_49994_.m_49966_(), 3); return true }
                state.m_60734_() == Blocks.f_50652_ -> { level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3); return true }
                state.m_60734_() == Blocks.f_50224_ -> { level.m_7731_(pos, Blocks.f_50222_.m_49966_(), 3); return true }
                state.m_60734_() == Blocks.f_50223_ -> { level.m_7731_(pos, Blocks.f_50222_.m_49966_(), 3); return true }
                state.m_60734_() == Blocks.f_50079_ -> { level.m_7731_(pos, Blocks.f_50652_.m_49966_(), 3); return true }
                // f_50083_, which normal mode places on top of blocks, and f_50084_ are replaced
                // with f_50016_.
                state.m_60734_() == Blocks.f_50083_ || state.m_60734_() == Blocks.f_50084_ -> {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true
                }
                // The tagged block itself is kept, and a f_50050_ state is placed in its first air
                // neighbour, checked from above first to below last. Because executePulse only
                // passes blocks that have an air neighbour, this search normally succeeds.
                state.m_204336_(BlockTags.f_13106_) -> {
                    val firstAir = arrayOf(pos.m_7494_(), pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_(), pos.m_7495_())
                        .firstOrNull { level.m_8055_(it).m_60795_() } ?: return false
                    level.m_7731_(firstAir, Blocks.f_50050_.m_49966_()
                        .m_61124_(LeavesBlock.f_54419_, true)
                        .m_61124_(LeavesBlock.f_54418_, 1), 3)
                    return true
                }
                else -> {
                    // Any other block needs an IntegerProperty named "age"; blocks without one
                    // count as unaffected.
                    val ageProp = state.m_60734_().m_49965_().m_61081_("age") as? IntegerProperty ?: return false
                    val cur = state.m_61143_(ageProp)
                    when {
                        // A CropBlock gains one age step toward its maximum; other aged blocks
                        // lose one step, or are replaced with f_50016_ at 0. true is returned
                        // either way, so a crop already at its maximum still uses up a block from
                        // the budget.
                        state.m_60734_() is CropBlock -> {
                            val maxAge = ageProp.m_6908_().maxOrNull() ?: return false
                            if (cur < maxAge) level.m_7731_(pos, state.m_61124_(ageProp, cur + 1), 3)
                        }
                        cur > 0 -> level.m_7731_(pos, state.m_61124_(ageProp, cur - 1), 3)
                        else    -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
                    }
                    return true
                }
            }
        }

        // Normal mode
        when {
            // Normal mode steps blocks along fixed chains, for example f_50568_ to f_50354_ to
            // f_50126_ to f_50016_, and f_50440_ to f_50493_ to f_49994_ to f_49992_.
            state.m_60734_() == Blocks.f_50069_ -> { level.m_7731_(pos, Blocks.f_50652_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50652_ -> { level.m_7731_(pos, Blocks.f_49994_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_49994_ -> { level.m_7731_(pos, Blocks.f_49992_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50440_ -> { level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50493_ -> { level.m_7731_(pos, Blocks.f_49994_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50126_ -> { level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50354_ -> { level.m_7731_(pos, Blocks.f_50126_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50568_ -> { level.m_7731_(pos, Blocks.f_50354_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50127_ -> { level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true }
            state.m_60734_() == Blocks.f_50081_ || state.m_60734_() == Blocks.f_50082_
                    || state.m_60734_() == Blocks.f_50139_ || state.m_60734_() == Blocks.f_50140_ -> {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true
            }
            state.m_60734_() == Blocks.f_50681_ || state.m_60734_() == Blocks.f_50682_ -> {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true
            }
            state.m_60734_() == Blocks.f_50683_ || state.m_60734_() == Blocks.f_50684_ -> {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true
            }
            // Any block in BlockTags.f_13035_ is replaced with f_50016_.
            state.m_204336_(BlockTags.f_13035_) -> { level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); return true }
            // With air above, a tagged block has a 40% chance per sample to get f_50083_ placed
            // above it. If the roll fails, the block falls through to the else branch below.
            state.m_204336_(BlockTags.f_13106_) && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.f_46441_.m_188501_() < 0.4f -> {
                level.m_7731_(pos.m_7494_(), Blocks.f_50083_.m_49966_(), 3)
                return true
            }
            else -> {
                // Any block with an "age" IntegerProperty advances one step, and one already at
                // its maximum is replaced with f_50016_; for an age range of 0..7, a block at 7 is
                // removed.
                val ageProp = state.m_60734_().m_49965_().m_61081_("age") as? IntegerProperty
                if (ageProp != null) {
                    val maxAge = ageProp.m_6908_().maxOrNull() ?: return false
                    val cur = state.m_61143_(ageProp)
                    if (cur < maxAge) level.m_7731_(pos, state.m_61124_(ageProp, cur + 1), 3)
                    else              level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
                    return true
                }
                // A block without an age property, where m_280296_ is true and air is above, has a
                // 15% chance to get f_50083_ placed above it.
                if (state.m_280296_() && level.m_8055_(pos.m_7494_()).m_60795_() && level.f_46441_.m_188501_() < 0.15f) {
                    level.m_7731_(pos.m_7494_(), Blocks.f_50083_.m_49966_(), 3)
                    return true
                }
            }
        }
        // Reached when no rule matched or a roll failed; executePulse then does not count the
        // sample.
        return false
    }

    // =========================================================================
    // Boundary particles
    // =========================================================================
    private fun spawnBoundaryParticles(player: ServerPlayer, level: Int, reverseMode: Boolean) {
        // Reads the same stored dimension and centre as executePulse, but offsets the centre by
        // 0.5 on each axis.
        val sl     = getPowerDataLevel(player, DIMENSION_KEY)
        val center = getBubbleCenter(player)
        val radius = getRadius(level).toDouble()
        val rng = sl.f_46441_
        val particle = if (reverseMode) ParticleTypes.f_123810_ else ParticleTypes.f_175830_
        // Eight particles per call, each placed at distance radius from the centre. theta spans 0
        // to pi and phi spans 0 to 2 pi, and they are turned into x, y, z by spherical coordinates
        // with z from cos(theta); theta of pi/2 and phi of 0 give the point at +radius on x.
        repeat(8) {
            val theta = rng.m_188500_() * Math.PI
            val phi   = rng.m_188500_() * 2.0 * Math.PI
            val px = center.m_123341_() + 0.5 + radius * Math.sin(theta) * Math.cos(phi)
            val py = center.m_123342_() + 0.5 + radius * Math.sin(theta) * Math.sin(phi)
            val pz = center.m_123343_() + 0.5 + radius * Math.cos(theta)
            sl.m_8767_(particle, px, py, pz, 1, 0.0, 0.0, 0.0, 0.01)
        }
    }

    /**
     * Turns a SoundEvent into its key string in BuiltInRegistries.f_256894_; the START and STOP
     * packets send this string as the sound id.
     */
    private fun getSoundId(sound: SoundEvent): String =
        BuiltInRegistries.f_256894_.m_7981_(sound).toString()

    companion object {
        // These keys hold the reverse flag, field centre, start tick and dimension in the power
        // data shared between calls.
        private const val REVERSE_KEY    = "_ep_reverse"
        private const val CENTER_X_KEY   = "_ep_cx"
        private const val CENTER_Y_KEY   = "_ep_cy"
        private const val CENTER_Z_KEY   = "_ep_cz"
        private const val START_TICK_KEY = "_ep_start_tick"
        private const val DIMENSION_KEY  = "_ep_dimension"
        // LOOP_KEY names the loop in both sound packets, and LOOP_VOLUME is the volume sent with
        // them.
        private const val LOOP_KEY = "entropy_loop"
        private const val LOOP_VOLUME = 0.4f

        // =====================================================================
        // Per-level config
        // =====================================================================
        fun getRadius(level: Int): Int        = when(level) { 1->5; 2->7; 3->10; 4->12; 5->15; else->5 }
        // Radii are 5/7/10/12/15 and block budgets per pulse are 10/18/26/35/50; any level outside
        // 1..5 uses the level 1 value.
        fun blocksPerPulse(level: Int): Int   = when(level) { 1->10; 2->18; 3->26; 4->35; 5->50; else->10 }
        // Lifetimes are 200/440/700/940/1200 ticks. At 20 ticks per second, as the action-bar
        // division assumes, level 5 lasts 60s, or about 20 pulses.
        fun maxDurationTicks(level: Int): Long = when(level) { 1->200L; 2->440L; 3->700L; 4->940L; 5->1200L; else->200L }
    }
}
