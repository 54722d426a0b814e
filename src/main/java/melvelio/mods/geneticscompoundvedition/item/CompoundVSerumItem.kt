/*
 * Implements an injectable serum item. Holding use for a fixed time starts a server-side
 * injection, and the tooltip shows the chances and forced powers read from the stack. The
 * injection runs from the use-tick hook into the release hook and then applySerum, which reads the
 * serum type and stack settings through CompoundVSerumUtil, the player's power record through
 * CompoundVData, and chances from ServerConfig. All random rolls happen at once, while the outcome
 * is applied in a task scheduled 100 ticks later, and the serum is consumed before that task runs.
 * The task ends by sending a sync packet so the client sees the updated power record.
 */
package melvelio.mods.geneticscompoundvedition.item

import kotlin.math.roundToInt

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumType
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions

import net.minecraft.ChatFormatting
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level
import net.minecraftforge.common.util.FakePlayer

class CompoundVSerumItem(properties: Properties) : Item(properties) {

    /**
     * Use length in ticks; the tick hook below counts down from this value and injects near its
     * end.
     */
    override fun m_8105_(pStack: ItemStack): Int = 40 // 2 seconds

    override fun m_6164_(pStack: ItemStack): UseAnim = UseAnim.BOW

    override fun m_7203_(
        pLevel: Level,
        pPlayer: Player,
        pUsedHand: InteractionHand
    ): InteractionResultHolder<ItemStack> {
        val stack = pPlayer.m_21120_(pUsedHand)
        // Only starts the hold; nothing is applied here, because the injection waits for the
        // countdown in the tick hook.
        pPlayer.m_6672_(pUsedHand)
        return InteractionResultHolder.m_19096_(stack)
    }

    override fun m_5929_(
        pLevel: Level,
        pLivingEntity: LivingEntity,
        pStack: ItemStack,
        pRemainingUseDuration: Int
    ) {
        // Fires once the remaining duration reaches 1 or 0. The entity stops using the item, and
        // the release hook is called with that same small value, so its pTimeCharged <= 1 check
        // passes.
        if (pRemainingUseDuration <= 1) {
            pLivingEntity.m_5810_()
            m_5551_(pStack, pLevel, pLivingEntity, pRemainingUseDuration)
        }
    }

    override fun m_5551_(pStack: ItemStack, pLevel: Level, pLivingEntity: LivingEntity, pTimeCharged: Int) {
        // A value above 1 means use was released before the countdown finished, so an early
        // release injects nothing; non-player entities are ignored as well.
        if (pLivingEntity is Player && pTimeCharged <= 1) {
            // CRITICAL: Skip fake players
            if (pLivingEntity is FakePlayer) return
            // Client calls stop here so the rolls, scheduling and consumption happen only on the
            // server, where the cast below expects a ServerPlayer.
            if (pLevel.f_46443_) return // Server side only

            val serverPlayer = pLivingEntity as ServerPlayer
            applySerum(serverPlayer, pStack)
        }
    }

    override fun m_7373_(
        pStack: ItemStack,
        pLevel: Level?,
        pTooltipComponents: MutableList<Component>,
        pTooltipFlag: TooltipFlag
    ) {
        // A stack with no readable serum type gets no tooltip lines at all.
        val type = CompoundVSerumUtil.getTypeFromSerum(pStack) ?: return
        val successFallback = getSuccessFallback(type)
        val successChance = CompoundVSerumUtil.getSuccessChance(pStack, successFallback)
        // The chance is a 0..1 fraction shown as a rounded percent, e.g. 0.37 is shown as 37%.
        val successPercent = (successChance * 100f).roundToInt()
        pTooltipComponents.add(
            Component.m_237113_("Success rate: $successPercent%").m_130940_(ChatFormatting.GRAY)
        )

        // Modulation lines appear only when a forced primary is stored; an unset modulation chance
        // is shown as 0%.
        val forcedPower = CompoundVSerumUtil.getForcedPower(pStack)
        if (forcedPower != null) {
            val modulation = CompoundVSerumUtil.getModulationChance(pStack, 0f)
            val modulationPercent = (modulation * 100f).roundToInt()
            pTooltipComponents.add(
                Component.m_237113_("Primary modulation: $modulationPercent%")
                    .m_130940_(ChatFormatting.DARK_PURPLE)
            )
            pTooltipComponents.add(
                Component.m_237113_("Forced primary: ${forcedPower.m_135815_()}")
                    .m_130940_(ChatFormatting.DARK_AQUA)
            )
        }

        val secondaryForcedPower = CompoundVSerumUtil.getSecondaryForcedPower(pStack)
        if (secondaryForcedPower != null) {
            val modulation = CompoundVSerumUtil.getSecondaryModulationChance(pStack, 0f)
            val modulationPercent = (modulation * 100f).roundToInt()
            pTooltipComponents.add(
                Component.m_237113_("Secondary modulation: $modulationPercent%")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE)
            )
            pTooltipComponents.add(
                Component.m_237113_("Forced secondary: ${secondaryForcedPower.m_135815_()}")
                    .m_130940_(ChatFormatting.AQUA)
            )
        }

        // Only V24 shows a duration, matching the only branch that applies a timed power. The type
        // default, or 60 when the type has none, is passed in for stacks without their own value.
        if (type == CompoundVSerumType.V24) {
            val duration = CompoundVSerumUtil.getDurationSeconds(
                pStack,
                type.defaultDurationSeconds ?: 60
            )
            pTooltipComponents.add(
                Component.m_237113_("Duration: ${duration}s").m_130940_(ChatFormatting.GRAY)
            )
        }
    }

    /**
     * Early exits for a V.1 on an already powered player and for a forced primary on a powered
     * player still consume the serum. A disabled config, a missing type or a null random power
     * pick returns without consuming it.
     */
    private fun applySerum(player: ServerPlayer, stack: ItemStack) {
        // Check if Compound V is enabled
        if (!ServerConfig.CONFIG.compoundVEnabled.get()) {
            player.m_213846_(Component.m_237113_("Compound V is disabled in the config."))
            return
        }

        val type = CompoundVSerumUtil.getTypeFromSerum(stack) ?: return
        val forcedPower = CompoundVSerumUtil.getForcedPower(stack)
        val forcedSecondaryPower = CompoundVSerumUtil.getSecondaryForcedPower(stack)

        val cap = CompoundVData.getCompoundVData(player)
        // Captured before any innate assignment and reused inside the delayed task, so later
        // checks see the state at injection time rather than after the primary is granted.
        val hadPowerBefore = cap.hasPower()

        // V.1 with no forced power on a player who already has a primary power: only grant regeneration.
        if (type == CompoundVSerumType.V_ONE && forcedPower == null && forcedSecondaryPower == null && hadPowerBefore) {
            player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 2400, 1)) // Regeneration II for 2 minutes
            consumeSerum(player, stack)
            return
        }
        
        // If the player already has an acquired primary power, block forced primary swaps.
        if (forcedPower != null && cap.hasPower()) {
            // A forced primary on a powered player fails at once with the configured failure
            // effect, with no delay, nausea, post-injection effect or sync packet.
            applyFailureEffect(player)
            consumeSerum(player, stack)
            return
        }

        // Assign innate power if not already assigned
        if (forcedPower == null && !cap.hasInnatePower()) {
            // An innate power is rolled only while the player has none, so later serums without a
            // forced primary reuse it. V.1 uses the weighted pick; the other types use the plain
            // random pick.
            val randomPower = if (type == CompoundVSerumType.V_ONE) {
                PowerRegistry.getWeightedRandomPowerForVOne()
            } else {
                PowerRegistry.getRandomPower()
            } ?: return
            CompoundVData.assignInnatePower(player, randomPower.id)
        }

        // Re-read after the possible assignment so a newly stored innate id is seen.
        val innatePower = CompoundVData.getCompoundVData(player).innatePower

        // Roll for success
        val successChance = CompoundVSerumUtil.getSuccessChance(
            stack,
            getSuccessFallback(type)
        )
        val modulationChance = CompoundVSerumUtil.getModulationChance(stack, 0f)
        // Modulation is rolled only when a forced power exists, and every roll is made now, before
        // the delay. Example: a modulation chance of 0.25 and a roll of 0.3 give didModulation
        // false, which makes isModulationFailure true and fails the whole injection.
        val didModulation = forcedPower != null && rollChance(player, modulationChance)
        val forcedSecondaryChance = CompoundVSerumUtil.getSecondaryModulationChance(stack, 0f)
        val didSecondaryModulation = forcedSecondaryPower != null && rollChance(player, forcedSecondaryChance)
        val success = rollChance(player, successChance)
        
        // If modulation was requested but failed, we go straight to failure effects
        val isModulationFailure = forcedPower != null && !didModulation
        val isSecondaryModulationFailure = forcedSecondaryPower != null && !didSecondaryModulation


        // Non-V24 types get 0 because their power has no timer.
        val durationSeconds = if (type == CompoundVSerumType.V24) {
            CompoundVSerumUtil.getDurationSeconds(
                stack,
                type.defaultDurationSeconds ?: 60
            )
        } else {
            0
        }

        // Decide final power (modulated or innate)
        val finalPowerId = if (didModulation) forcedPower else innatePower

        // Apply nausea for 8 seconds and play the tinnitus sound
        player.m_7292_(MobEffectInstance(MobEffects.f_19604_, 160, 0, false, false, false))
        player.m_6330_(ModSounds.TINNITUS.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        // Resolve the injection after 5 seconds (100 ticks)
        SchedulerExtensions.scheduleTaskInTicks(player.m_9236_(), 100) {
            // If the player is dead when the task runs, nothing happens, not even post-injection
            // effects or the sync packet.
            if (!player.m_6084_()) return@scheduleTaskInTicks
            // A failed secondary modulation fails the whole injection even when the primary
            // modulation succeeded.
            if (success && !isModulationFailure && !isSecondaryModulationFailure && finalPowerId != null) {
                when (type) {
                    CompoundVSerumType.COMPOUND_V, CompoundVSerumType.V_ONE -> {
                        // A permanent injection first drops any active V24 record and discards the
                        // saved previous power, so nothing from the timed power is restored.
                        clearTemporaryPower(player)
                        val assigned = CompoundVData.getCompoundVData(player).assignedPower
                        // Assignment is skipped when the same power is already assigned.
                        if (assigned != finalPowerId) {
                            CompoundVData.assignPower(player, finalPowerId, 1)
                        }
                        if (type == CompoundVSerumType.V_ONE) {
                            val updatedCap = CompoundVData.getCompoundVData(player)
                            // Restoring a stored secondary innate applies only to players who had
                            // no power before this serum and have no secondary now.
                            val shouldRestoreSecondaryInnate =
                                !hadPowerBefore &&
                                    updatedCap.secondaryPower == null &&
                                    updatedCap.secondaryInnatePower != null

                            // Order of precedence: a successful forced secondary, then restoring
                            // the stored innate secondary, then a random secondary or buffs.
                            if (forcedSecondaryPower != null && didSecondaryModulation) {
                                CompoundVData.assignSecondaryPower(player, forcedSecondaryPower, 1)
                            } else if (shouldRestoreSecondaryInnate) {
                                val restoredCap = CompoundVData.getCompoundVData(player)
                                restoredCap.secondaryPower = restoredCap.secondaryInnatePower
                                // The level is clamped to 1..5, e.g. a stored 7 becomes 5 and a
                                // stored 0 becomes 1.
                                restoredCap.secondaryPowerLevel = restoredCap.secondaryInnateLevel.coerceIn(1, 5)
                                restoredCap.secondaryPowerXP = restoredCap.secondaryInnateXP
                                restoredCap.secondaryPowerData = restoredCap.secondaryInnateData.m_6426_()
                                CompoundVData.setCompoundVData(player, restoredCap)
                            } else {
                                // Drawn even when the checks below then ignore it. Example: with a
                                // chance of 0.2, a roll of 0.15 tries a random secondary other
                                // than the primary, and buffs are applied instead when none is
                                // available.
                                val secondaryRoll = player.m_217043_().m_188501_() <= getSecondaryPowerChance()
                                if (!hadPowerBefore && CompoundVData.getCompoundVData(player).secondaryPower == null && secondaryRoll) {
                                    val secondary = PowerRegistry.getRandomSecondaryPowerExcluding(finalPowerId)
                                    if (secondary != null) {
                                        CompoundVData.assignSecondaryPower(player, secondary.id, 1)
                                    } else {
                                        applyVOneBuffs(player, player.m_217043_().m_216339_(2, 4))
                                    }
                                } else if (!hadPowerBefore && CompoundVData.getCompoundVData(player).secondaryPower == null) {
                                    // Players who stay without a secondary after missing that roll
                                    // get a separate buff roll against the configured chance.
                                    val buffRoll = player.m_217043_().m_188501_()
                                    if (buffRoll <= getVOneBuffChance()) {
                                        applyVOneBuffs(player, player.m_217043_().m_216339_(2, 4))
                                    }
                                }
                            }
                        }
                    }
                    CompoundVSerumType.V24 -> {
                        // V24 grants the final power with a timer and leaves secondary powers
                        // unchanged.
                        applyTemporaryPower(player, finalPowerId, durationSeconds)
                    }

                }
            } else {
                // Failure
                applyFailureEffect(player)
            }

            // Apply post-injection blindness and light damage after chance is rolled
            applyPostInjectionEffect(player)
            
            // Sent for every outcome that reaches this point, success or failure.
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        }

        // Consumed at once rather than in the task, so the stack is used up even if the player
        // dies before the outcome.
        consumeSerum(player, stack)
    }

    /**
     * Config chance per serum type, passed in as the fallback for stacks without their own success
     * chance.
     */
    private fun getSuccessFallback(type: CompoundVSerumType): Float = when (type) {
        CompoundVSerumType.COMPOUND_V -> ServerConfig.CONFIG.injectionSuccessCompound.get().toFloat()
        CompoundVSerumType.V24 -> ServerConfig.CONFIG.injectionSuccessV24.get().toFloat()
        CompoundVSerumType.V_ONE -> ServerConfig.CONFIG.injectionSuccessVOne.get().toFloat()
    }

    /**
     * Clamped to 0..1, so a config value of 1.5 behaves like 1.
     */
    private fun getSecondaryPowerChance(): Float = ServerConfig.CONFIG.secondaryPowerChance.get().toFloat().coerceIn(0f, 1f)

    private fun getVOneBuffChance(): Float = ServerConfig.CONFIG.voneSecondaryBuffsChance.get().toFloat().coerceIn(0f, 1f)


    /**
     * Saves the current power only when no temporary power is active, so a second V24 keeps the
     * power saved before the first one. Expiry is the current world time plus seconds times 20
     * ticks, e.g. 60 seconds adds 1200.
     */
    private fun applyTemporaryPower(player: ServerPlayer, powerId: ResourceLocation, durationSeconds: Int) {
        val cap = CompoundVData.getCompoundVData(player)
        if (cap.temporaryPower == null) {
            cap.temporaryPreviousPower = cap.assignedPower
            cap.temporaryPreviousLevel = cap.powerLevel
            cap.temporaryPreviousXP = cap.powerXP
            cap.temporaryPreviousPowerData = cap.powerData.m_6426_()
        }
        cap.temporaryPower = powerId
        cap.temporaryPowerExpiresAt = player.m_9236_().m_46467_() + (durationSeconds * 20L)
        cap.powerData.m_128359_("_temporary_label", "V24")
        CompoundVData.setCompoundVData(player, cap)
        CompoundVData.assignPower(player, powerId, 1)
    }

    /**
     * Does nothing without an active temporary power. Otherwise it resets the timer and saved
     * fields to empty defaults without putting the saved power back.
     */
    private fun clearTemporaryPower(player: ServerPlayer) {
        val cap = CompoundVData.getCompoundVData(player)
        if (cap.temporaryPower == null) return
        cap.temporaryPower = null
        cap.temporaryPowerExpiresAt = 0L
        cap.temporaryPreviousPower = null
        cap.temporaryPreviousLevel = 1
        cap.temporaryPreviousXP = 0
        cap.temporaryPreviousPowerData = CompoundTag()
        CompoundVData.setCompoundVData(player, cap)
    }

    private fun applyFailureEffect(player: ServerPlayer) {
        // Config value 2 kills the player, 3 applies three effects for 2400 ticks, and any other
        // value gives 30 seconds of regeneration.
        when (ServerConfig.CONFIG.injectionFailureBehavior.get()) {
            2 -> player.m_6074_() // Kill
            3 -> {
                player.m_7292_(MobEffectInstance(MobEffects.f_19610_, 2400, 0)) // Blindness
                player.m_7292_(MobEffectInstance(MobEffects.f_19599_, 2400, 0)) // Mining fatigue
                player.m_7292_(MobEffectInstance(MobEffects.f_19614_, 2400, 0)) // Poison
            }
            else -> player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 600)) // Regeneration 30s
        }
    }

    private fun applyVOneBuffs(player: ServerPlayer, buffCount: Int) {
        val effects = listOf(MobEffects.f_19606_, MobEffects.f_19596_, MobEffects.f_19600_)
        // Picks distinct effects from the three in random order; the count is clamped to 1..3,
        // e.g. 4 gives all three and 0 gives one.
        val chosen = effects.shuffled().take(buffCount.coerceIn(1, 3))
        val permanentDuration = -1 // Infinite duration
        
        chosen.forEach { effect -> 
            // Not ambient, particles shown, icon shown
            player.m_7292_(MobEffectInstance(effect, permanentDuration, 0, false, true, true))
        }
    }

    private fun applyPostInjectionEffect(player: ServerPlayer) {
        // Blindness for 5 seconds (100 ticks)
        player.m_7292_(MobEffectInstance(MobEffects.f_19610_, 100))
        // Light damage of 2.0, applied after every outcome that reaches the end of the task.
        player.m_6469_(player.m_269291_().m_269425_(), 2.0f)
    }

    private fun rollChance(player: ServerPlayer, chance: Float): Boolean {
        // The chance is clamped so out-of-range config or stack values act as 0 or 1.
        return player.m_217043_().m_188501_() <= chance.coerceIn(0f, 1f)
    }

    private fun consumeSerum(player: ServerPlayer, stack: ItemStack) {
        // Creative players keep the serum and get no syringe.
        if (player.m_150110_().f_35937_) return // Creative

        val syringe = ItemStack(ModItems.SYRINGE.get())

        // For the last item, the syringe replaces whichever hand holds this exact stack instance,
        // compared by identity rather than by contents.
        if (stack.m_41613_() <= 1) {
            // Replace the serum in hand with the empty syringe
            if (player.m_21205_() === stack) {
                player.m_21008_(InteractionHand.MAIN_HAND, syringe)
            } else if (player.m_21206_() === stack) {
                player.m_21008_(InteractionHand.OFF_HAND, syringe)
            } else {
                // Not in hand: add to inventory, or drop it if the inventory is full
                if (!player.m_36356_(syringe)) {
                    player.m_36176_(syringe, false)
                }
            }
            // Ensure original stack is gone
            stack.m_41774_(1)
        } else {
            // For larger stacks, one serum is removed and the syringe goes into the inventory, or
            // is dropped when it does not fit.
            stack.m_41774_(1)
            if (!player.m_36356_(syringe)) {
                player.m_36176_(syringe, false)
            }
        }
    }
}
