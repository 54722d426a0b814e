package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.entity.living.LivingHurtEvent

/**
 * Soldier Boy — Combat Tier S, Max Level 5
 *
 * Passive: Resistance and Strength scaling with level.
 *   Strength:   I at L1-2, II at L3-4, III at L5
 *   Resistance: I at L1, II at L2-3, III at L4-5
 *
 * Bare-hand mining: Super Strength speed; every 5 broken blocks drain 1 food.
 *
 * Bare-hand combat: bonus melee damage, scaling with power level.
 *
 * Theme song: crouch to play, crouch to stop.
 *
 * Crouch push: crouch in combat to launch enemies up and backward.
 *   Knockback force scales from 3.0 at L1 to 8.0 at L5.
 */
open class SoldierBoyPower : PassivePower() {

    override val id: ResourceLocation = OtherUtil.modResource("soldier_boy")
    override val displayName  = Component.literal("Soldier Boy")
    override val description  = listOf(
        Component.literal("Passive Resistance and Strength scaling with level"),
        Component.literal("Break blocks bare-handed (Super Strength speed)"),
        Component.literal("Earn 1 XP per mob killed with bare hands"),
        Component.literal("Crouch to play the theme song")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/soldier_boy.png")
    override val maxLevel: Int = 5
    override val category = PowerCategory.COMBAT
    override val tier     = PowerTier.S

    override fun tick(player: ServerPlayer, level: Int) {
        val now = player.level().gameTime

        // Refreshes every 40 ticks with 60-tick effects, so the buffs never lapse between passes.
        if (now % 40 != 0L) return

        // Amplifiers are zero-based. Level 5 and any unknown level get 2, which is level III.
        val strengthAmp    = when (level) { 1->0; 2->0; 3->1; 4->1; else->2 }
        val resistanceAmp  = when (level) { 1->0; 2->1; 3->1; 4->2; else->2 }

        // Ambient, with no particles and no HUD icon.
        player.addEffect(MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, resistanceAmp, true, false, false))
        player.addEffect(MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, strengthAmp, true, false, false))
    }

    // ── Crouch toggle for song ─────────────────────────────────────────────────

    /**
     * Activating while crouching toggles the Soldier Boy theme. If the song is
     * playing, it is stopped for players within 16 blocks of the player or of where it
     * started; otherwise it starts playing at the player's position.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // Activating without crouching falls through to the base behaviour. Only crouching toggles
        // the song.
        if (!player.isCrouching) return super.onActivate(player, level)

        // This flag only tracks the toggle. Nothing here clears it when the song ends by itself.
        val playing = getPowerDataBoolean(player, "_sb_song_playing", false)
        if (playing) {
            // Stop the song
            val stopPacket = ClientboundStopSoundPacket(
                ModSounds.SOLDIER_BOY_SONG.get().location, SoundSource.PLAYERS
            )
            // Listeners within 16 blocks of the player's current position or of where the song
            // started are sent the stop packet.
            sendToSongListeners(player, stopPacket)
            setPowerData(player, "_sb_song_playing", false)
        } else {
            // Play the song
            player.serverLevel().playSound(
                null, player.x, player.y, player.z,
                ModSounds.SOLDIER_BOY_SONG.get(), SoundSource.PLAYERS, 0.6f, 1.0f
            )
            setPowerData(player, "_sb_song_x", player.x.toFloat())
            setPowerData(player, "_sb_song_y", player.y.toFloat())
            setPowerData(player, "_sb_song_z", player.z.toFloat())
            setPowerData(player, "_sb_song_playing", true)
        }
        return true
    }

    // ── Bare-hand kill XP ──────────────────────────────────────────────────────

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {
        when (event) {
            is PowerTriggerEvent.KillEntity -> {
                // Only the main hand is checked, so an item in the off hand still counts as
                // bare-handed.
                val hand = player.mainHandItem
                // Bare-handed kill grants XP
                if (hand.isEmpty) grantXP(player, 1)
            }
            else -> {}
        }
    }

    // ── Song cleanup on power removal ─────────────────────────────────────────

    override fun onPowerRemoved(player: ServerPlayer) {
        // Stop the song for nearby players
        val stopPacket = ClientboundStopSoundPacket(
            ModSounds.SOLDIER_BOY_SONG.get().location, SoundSource.PLAYERS
        )
        sendToSongListeners(player, stopPacket)
        setPowerData(player, "_sb_song_playing", false)
    }

    /** Sends [packet] to the players within 16 blocks of the player or of where the song started. */
    private fun sendToSongListeners(player: ServerPlayer, packet: ClientboundStopSoundPacket) {
        val origin = Vec3(getPowerDataFloat(player, "_sb_song_x").toDouble(),
            getPowerDataFloat(player, "_sb_song_y").toDouble(), getPowerDataFloat(player, "_sb_song_z").toDouble())
        player.serverLevel().players().forEach { sp ->
            if (sp.distanceTo(player) <= 16f || sp.distanceToSqr(origin) <= 256.0) sp.connection.send(packet)
        }
    }

    // ── Bare-hand combat ──────────────────────────────────────────────────────

    /**
     * Returns the multiplier applied to the player's direct melee damage.
     */
    fun getDamageMultiplier(level: Int): Float = when (level) {
        1 -> 1.0f
        2 -> 1.0f
        3 -> 1.05f
        4 -> 1.1f
        5 -> 1.15f
        else -> 1f
    }

    /**
     * Returns the adjusted damage for a direct hit by the player: a flat bonus
     * when bare-handed, then scaled by the damage multiplier.
     */
    fun onPlayerDealDamage(event: LivingHurtEvent, player: ServerPlayer, level: Int): Float {
        val source = event.source
        // Projectiles and other indirect or delegated damage pass through unchanged. Only the
        // player's own direct hits are boosted.
        if (source.isIndirect || source.directEntity != player) return event.amount

        val mainHand = player.mainHandItem
        val isBareHand = mainHand.isEmpty

        val bonusDamage = if (isBareHand) {
            when (level) {
                1 -> 1.5f
                2 -> 2.0f
                3 -> 2.5f
                4 -> 2.5f
                5 -> 3.0f
                else -> 1.5f
            }
        } else 0f

        // Knockback / launch logic when crouching in combat
        if (player.isCrouching) {
            // Knockback applies to any direct hit while crouching, armed or not.
            applyKnockback(event.entity, player, level)
        }

        // The flat bonus is added before scaling. For example, a 4-damage bare-hand hit at L5
        // becomes (4 + 3.0) × 1.15 = 8.05.
        return (event.amount + bonusDamage) * getDamageMultiplier(level)
    }

    private fun applyKnockback(target: Entity, player: ServerPlayer, level: Int) {
        val force = when (level) {
            1 -> 3.0
            2 -> 4.0
            3 -> 5.0
            4 -> 6.5
            5 -> 8.0
            else -> 3.0
        }
        // If both positions coincide, normalize gives a zero vector, so only the vertical lift
        // applies.
        val dir = target.position().subtract(player.position()).normalize()
        // Adds to the target's existing motion. The lift is force × 0.4, for example 3.2 at L5.
        target.setDeltaMovement(
            target.deltaMovement.add(dir.x * force, force * 0.4, dir.z * force)
        )
        // Marks the entity so the changed motion is sent to clients.
        target.hurtMarked = true
    }

    /**
     * Returns the mining speed multiplier (5-12x) for super strength.
     */
    fun getMiningSpeedMultiplier(level: Int): Float = when (level) {
        1 -> 5.0f
        2 -> 6.0f
        3 -> 7.0f
        4 -> 9.0f
        5 -> 12.0f
        else -> 5.0f
    }

    /**
     * Counts block breaks. Every 5 breaks, consume 1 food point.
     */
    fun onBlockBroken(player: ServerPlayer, level: Int) {
        // The count is kept in power data, so partial progress carries across calls.
        val current = getPowerDataInt(player, "_sb_blocks_broken", 0) + 1
        setPowerData(player, "_sb_blocks_broken", current)

        // Every 5 blocks = 1 hunger point consumed
        if (current >= 5) {
            // The counter resets even when no food is taken, for example in creative mode or with
            // an empty food bar.
            if (!player.abilities.instabuild && player.foodData.foodLevel > 0) {
                player.foodData.foodLevel -= 1
            }
            setPowerData(player, "_sb_blocks_broken", 0)
        }
    }
}
