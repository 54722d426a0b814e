/*
 * Runs server-side upkeep for each player at the end of every player tick. It first ends a timed
 * temporary power override, putting back the saved primary or secondary power. It then ticks the
 * primary and secondary power instances and, while SwimStateHelper says the player should sink,
 * pulls them out of swimming and pushes them downward. Sinking also drives three linked effects: a
 * swim-speed multiplier, a movement-speed bonus and a short Dolphin's Grace refresh, all switched
 * through updateSinkSwimSpeed. CompoundVData is saved with setCompoundVData, so it is read again
 * after the temporary power expires and again before the playtime update.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SoldierBoyUpgradedPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.WildCardPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.util.SwimStateHelper

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraftforge.common.ForgeMod
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.FORGE)
object PowerTickHandler {

    @SubscribeEvent
    @JvmStatic
    @Suppress("UNUSED")
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // PlayerTickEvent fires in both START and END phases, so handling only END runs this logic
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return

        // Client-side player objects are not ServerPlayer, so nothing here runs on the client.
        val player = event.player as? ServerPlayer ?: return
        // This runs before the data is read, so whatever it changes is already in data below.
        SoldierBoyUpgradedPower.restoreSuppressedPower(player)
        var data = CompoundVData.getCompoundVData(player)
        if (shouldExpireTemporaryPower(player, data)) {
            expireTemporaryPower(player, data)
            // expireTemporaryPower saves its changes through setCompoundVData, so the data is
            // fetched again to work on the stored state.
            data = CompoundVData.getCompoundVData(player)
        }
        if (!data.hasPower()) {
            // Still tick secondary power instances even if no primary power
            if (data.hasSecondaryPower()) {
                // The secondary power ticks with the secondary level supplied by the context, not
                // with powerLevel.
                CompoundVData.withSecondaryPowerContext(player) { secondary: CompoundVPower, level: Int ->
                    secondary.tick(player, level)
                }
            }
            // A player with no primary power gets no sinking, and any earlier sink modifiers are removed.
            updateSinkSwimSpeed(player, false)
            // Returning here skips the sink motion, the primary tick and playtime counting, so
            // players without a primary power accrue no playtime.
            return
        }

        // If no power instance resolves, the rest of the tick is skipped.
        val power = data.powerInstance ?: return
        val shouldSink = SwimStateHelper.shouldSink(player)
        if (shouldSink) {
            // Clearing the swim flag and the swimming pose keeps a sinking player upright instead
            // of in the horizontal swim pose.
            if (player.isSwimming) {
                player.isSwimming = false
            }
            if (player.pose == Pose.SWIMMING) {
                player.pose = Pose.STANDING
            }
            // The downward push applies only in water, off the ground and not while flying with
            // abilities.
            if (player.isInWater && !player.onGround() && !player.abilities.flying) {
                val velocity = player.deltaMovement
                // This caps vertical speed at -0.05. A rising 0.3 becomes -0.05, while a faster
                // fall such as -0.4 is kept.
                val targetY = velocity.y.coerceAtMost(-0.05)
                player.setDeltaMovement(velocity.x, targetY, velocity.z)
                // This flags the changed velocity so it is sent to the client.
                player.hasImpulse = true
            }
        }
        // This runs every tick even when not sinking, so the modifiers are removed as soon as
        // shouldSink turns false.
        updateSinkSwimSpeed(player, shouldSink)
        power.tick(player, data.powerLevel)
        // Also tick the secondary power instance
        if (data.hasSecondaryPower()) {
            CompoundVData.withSecondaryPowerContext(player) { secondary: CompoundVPower, level: Int ->
                secondary.tick(player, level)
            }
        }

        // Update playtime tracking (every second = 20 ticks = 1000ms)
        if (player.level().gameTime % 20 == 0L) {
            // Data is read again rather than reusing data, since the power ticks above may have
            // stored changes.
            val freshData = CompoundVData.getCompoundVData(player)
            freshData.activityTracker.totalPlaytime += 1000
            CompoundVData.setCompoundVData(player, freshData)
        }
    }

    /**
     * This is true only when a temporary power is set, a positive expiry tick is stored and game
     * time has reached it. An expiry of 0 or less means no timer. With an expiry of 12000, the
     * power expires at gameTime 12000 or later.
     */
    private fun shouldExpireTemporaryPower(player: ServerPlayer, data: CompoundVData): Boolean {
        if (data.temporaryPower == null) return false
        if (data.temporaryPowerExpiresAt <= 0L) return false
        return player.level().gameTime >= data.temporaryPowerExpiresAt
    }

    /**
     * A secondary-only override restores the secondary slot. Otherwise the primary slot is
     * restored, or emptied when no previous power was saved. Both paths reset the temporary fields
     * to their defaults, save, and send SyncPowerDataPacket so the client sees the result.
     */
    private fun expireTemporaryPower(player: ServerPlayer, data: CompoundVData) {
        if (data.isSecondaryTemporary) {
            val restoredSecondary = data.temporaryPreviousPower
            // The saved level is clamped to 1..5, so 0 becomes 1 and 7 becomes 5.
            val restoredLevel = data.temporaryPreviousLevel.coerceIn(1, 5)

            // Restore secondary-only temporary override (Wild Card duplicate)
            data.secondaryPower = restoredSecondary
            data.secondaryPowerLevel = restoredLevel
            data.secondaryPowerXP = data.temporaryPreviousXP
            // copy() gives the slot its own tag, separate from the saved one, which is replaced
            // just below.
            data.secondaryPowerData = data.temporaryPreviousPowerData.copy()
            // The _temporary_label key is dropped so the restored data carries no leftover marker.
            data.secondaryPowerData.remove("_temporary_label")

            data.temporaryPower = null
            data.temporaryPowerExpiresAt = 0L
            data.temporaryPreviousPower = null
            data.temporaryPreviousLevel = 1
            data.temporaryPreviousXP = 0
            data.temporaryPreviousPowerData = CompoundTag()
            data.isSecondaryTemporary = false

            // This is saved before the cooldown call and the sync packet, so both work from the
            // restored fields.
            CompoundVData.setCompoundVData(player, data)

            val restoredPower = restoredSecondary?.let { PowerRegistry.getPowerByID(it) }
            // Only a restored WildCardPower gets an activation cooldown, at the restored level.
            if (restoredPower is WildCardPower) {
                restoredPower.startActivationCooldown(player, restoredLevel)
            }

            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            // Returning here keeps the primary slot untouched for a secondary-only override.
            return
        }

        val restoredPrimary = data.temporaryPreviousPower
        if (restoredPrimary != null) {
            data.assignedPower = restoredPrimary
            data.powerLevel = data.temporaryPreviousLevel.coerceIn(1, 5)
            data.powerXP = data.temporaryPreviousXP
            data.powerData = data.temporaryPreviousPowerData.copy()
        } else {
            // With no saved power, the primary slot is emptied to level 1 with no XP or data.
            data.assignedPower = null
            data.powerLevel = 1
            data.powerXP = 0
            data.powerData = CompoundTag()
        }

        // Always clear temporary override state (even if primary was null)
        data.temporaryPower = null
        data.temporaryPowerExpiresAt = 0L
        data.temporaryPreviousPower = null
        data.temporaryPreviousLevel = 1
        data.temporaryPreviousXP = 0
        data.temporaryPreviousPowerData = CompoundTag()
        // The label is removed after the restore, so it is stripped from the restored primary
        // data.
        data.powerData.remove("_temporary_label")
        CompoundVData.setCompoundVData(player, data)

        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    /**
     * Fixed UUIDs let the same modifiers be found and removed on later ticks instead of stacking
     * new ones.
     */
    private val sinkSwimSpeedModifierId: UUID =
        UUID.fromString("6f0c9d2a-8f36-4b07-9a2f-3c7d7d9e35bf")
    private val sinkMoveSpeedModifierId: UUID =
        UUID.fromString("2f0624a4-4f02-4cf7-88f6-b3371b2d7c65")

    /**
     * This is added flat to MOVEMENT_SPEED with ADDITION.
     */
    private val sinkMoveSpeedBonus = 0.2

    /**
     * Each modifier is added only when absent and removed only when present, so calling this every
     * tick never stacks them.
     */
    private fun updateSinkSwimSpeed(player: ServerPlayer, shouldSink: Boolean) {
        val instance = player.getAttribute(ForgeMod.SWIM_SPEED.get()) ?: return
        val active = instance.getModifier(sinkSwimSpeedModifierId) != null
        // Sinking counts only while in water; out of water all three effects are switched off.
        val wantsSink = shouldSink && player.isInWater

        if (wantsSink && !active) {
            // A transient modifier is not saved with the player. MULTIPLY_TOTAL with 3.0
            // multiplies the final swim speed by 1 + 3.0, which is 4 times.
            instance.addTransientModifier(
                AttributeModifier(
                    sinkSwimSpeedModifierId,
                    "sink_swim_speed",
                    3.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
                )
            )
        } else if (!wantsSink && active) {
            instance.removeModifier(sinkSwimSpeedModifierId)
        }

        // Both helpers get wantsSink, so they switch on and off together with the swim-speed
        // modifier.
        updateSinkMoveSpeed(player, wantsSink)
        updateSinkDolphinGrace(player, wantsSink)
    }

    private fun updateSinkMoveSpeed(player: ServerPlayer, wantsSink: Boolean) {
        val instance = player.getAttribute(Attributes.MOVEMENT_SPEED) ?: return
        val active = instance.getModifier(sinkMoveSpeedModifierId) != null

        if (wantsSink && !active) {
            // ADDITION adds 0.2 to the base value before multipliers, so a base of 0.1 becomes
            // 0.3.
            instance.addTransientModifier(
                AttributeModifier(
                    sinkMoveSpeedModifierId,
                    "sink_move_speed",
                    sinkMoveSpeedBonus,
                    AttributeModifier.Operation.ADDITION
                )
            )
        } else if (!wantsSink && active) {
            instance.removeModifier(sinkMoveSpeedModifierId)
        }
    }

    private fun updateSinkDolphinGrace(player: ServerPlayer, wantsSink: Boolean) {
        // The effect is never removed here. When sinking stops it simply runs out.
        if (!wantsSink) return
        // The 10-tick duration is refreshed on every sinking tick, so it lasts at most half a
        // second after sinking ends.
        val duration = 10
        // The arguments are amplifier 0, ambient true, no particles and no icon.
        player.addEffect(
            MobEffectInstance(
                MobEffects.DOLPHINS_GRACE,
                duration,
                0,
                true,
                false,
                false
            )
        )
    }
}
