/*
 * Passive power that, once a second on the server, looks in loaded chunks near the player for a
 * jukebox with a playing disc. It turns that disc into a short key and grants hidden 40-tick
 * status effects chosen by key and power level. At level 5 the key and the wall-clock time are
 * saved in per-player power data, so the same effects are reapplied for up to two minutes after no
 * jukebox is found. While music is found, the player also earns 1 XP whenever the "xp" event
 * cooldown allows.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.JukeboxBlock
import net.minecraft.world.level.block.entity.JukeboxBlockEntity

/**
 * Music Enjoyer (C) — jukebox nearby = buff based on which disc is playing.
 * Level 5: buffs linger 2 minutes after music stops.
 */
class MusicEnjoyerPower : PassivePower() {

    override val id = OtherUtil.modResource("music_enjoyer")
    override val displayName: MutableComponent = Component.literal("Music Enjoyer")
    override val description = listOf(
        Component.literal("Gain buffs from nearby jukeboxes"),
        Component.literal("Each music disc grants a unique effect")
    )
    override val icon = OtherUtil.modResource("textures/power/music_enjoyer.png")
    override val category = PowerCategory.UTILITY
    override val tier = PowerTier.C
    override val maxLevel = 5
    /**
     * Level 1 needs 30, level 4 needs 150, and any other value, 5 included, falls to 200.
     */
    override fun getXPRequired(currentLevel: Int) = when (currentLevel) {
        1 -> 30; 2 -> 60; 3 -> 100; 4 -> 150; else -> 200
    }

    // ── persistent data keys ──────────────────────────────────────────────
    companion object {
        /**
         * Keys into per-player power data; only level 5 writes them, and applyLingeringEffect
         * reads them.
         */
        private const val LAST_DISC_KEY     = "_music_last_disc"
        private const val LAST_DISC_TIME_KEY = "_music_last_disc_time"
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Run every 20 ticks
        if (player.serverLevel().gameTime % 20 != 0L) return

        val radius = getRadius(level)
        val record = findPlayingRecord(player, radius)

        // Null means no jukebox in range holds a non-empty record that counts as playing.
        if (record == null) {
            // Level 5: apply lingering effects from last known disc
            if (level >= 5) applyLingeringEffect(player, level)
            return
        }

        val discKey = getDiscKey(record)
        applyDiscEffect(player, level, discKey)

        // These are rewritten on every pass while music is found, so the two-minute window counts
        // from the last pass that found a jukebox.
        if (level >= 5) {
            setPowerData(player, LAST_DISC_KEY, discKey)
            setPowerData(player, LAST_DISC_TIME_KEY, System.currentTimeMillis())
        }

        // XP for listening
        if (canProcessEvent(player, "xp")) {
            grantXP(player, 1)
            setEventCooldown(player, "xp", 20_000L)
        }
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {}

    // ── helpers ───────────────────────────────────────────────────────────

    private fun applyLingeringEffect(player: ServerPlayer, level: Int) {
        val lastTime = getPowerDataLong(player, LAST_DISC_TIME_KEY, 0L)
        // Zero is the default when nothing was stored yet, so no linger applies.
        if (lastTime == 0L) return
        val elapsed = System.currentTimeMillis() - lastTime
        // For example, a time stored at 1,000,000 ms and a check at 1,121,000 ms give 121,000
        // elapsed, so no effect is applied.
        if (elapsed > 120_000L) return // 2 minutes expired
        val discKey = getPowerDataString(player, LAST_DISC_KEY, "")
        if (discKey.isNotEmpty()) applyDiscEffect(player, level, discKey)
    }

    private fun getRadius(level: Int) = when (level) {
        1 -> 10.0; 2 -> 16.0; 3 -> 24.0; 4 -> 32.0; else -> 48.0
    }

    private fun findPlayingRecord(player: ServerPlayer, radius: Double): ItemStack? {
        val lvl  = player.serverLevel()
        val pPos = player.blockPosition()
        val r2   = radius * radius
        // One chunk ring is added beyond ceil(radius / 16). Radius 10 gives 1 + 1 = 2, which scans
        // 5×5 chunks; radius 48 gives 3 + 1 = 4, which scans 9×9.
        val chunkRad = (Math.ceil(radius / 16.0).toInt() + 1)
        val chunkPos = player.chunkPosition()

        for (dx in -chunkRad..chunkRad) {
            for (dz in -chunkRad..chunkRad) {
                // getChunkNow returns null for chunks that are not loaded, and those chunks are
                // skipped rather than loaded.
                val chunk = lvl.chunkSource.getChunkNow(chunkPos.x + dx, chunkPos.z + dz) ?: continue
                for ((pos, be) in chunk.blockEntities) {
                    if (be !is JukeboxBlockEntity) continue
                    // Squared distances avoid a square root; radius 10 allows a squared distance
                    // of up to 100.
                    if (pos.distSqr(pPos) > r2) continue
                    val state = lvl.getBlockState(pos)
                    // The block-state flag is checked before the costlier NBT serialization.
                    if (!state.getValue(JukeboxBlock.HAS_RECORD)) continue
                    val nbt = be.serializeNBT()
                    if (!nbt.contains("RecordItem")) continue
                    // A missing IsPlaying tag counts as playing; only an explicit false skips the
                    // jukebox.
                    val isPlaying = !nbt.contains("IsPlaying") || nbt.getBoolean("IsPlaying")
                    if (!isPlaying) continue
                    val record = ItemStack.of(nbt.getCompound("RecordItem"))
                    // The first match in chunk and map iteration order wins, which is not
                    // necessarily the nearest jukebox.
                    if (!record.isEmpty) return record
                }
            }
        }
        return null
    }

    /**
     * Any disc not listed here maps to "unknown", which falls to the else branch below and gives
     * Speed I.
     */
    private fun getDiscKey(record: ItemStack): String = when (record.item) {
        Items.MUSIC_DISC_13      -> "13"
        Items.MUSIC_DISC_CAT     -> "cat"
        Items.MUSIC_DISC_BLOCKS  -> "blocks"
        Items.MUSIC_DISC_CHIRP   -> "chirp"
        Items.MUSIC_DISC_FAR     -> "far"
        Items.MUSIC_DISC_MALL    -> "mall"
        Items.MUSIC_DISC_MELLOHI -> "mellohi"
        Items.MUSIC_DISC_STAL    -> "stal"
        Items.MUSIC_DISC_STRAD   -> "strad"
        Items.MUSIC_DISC_WARD    -> "ward"
        Items.MUSIC_DISC_11      -> "11"
        Items.MUSIC_DISC_WAIT    -> "wait"
        Items.MUSIC_DISC_OTHERSIDE -> "otherside"
        Items.MUSIC_DISC_5       -> "5"
        Items.MUSIC_DISC_PIGSTEP -> "pigstep"
        else -> "unknown"
    }

    private fun applyDiscEffect(player: ServerPlayer, level: Int, discKey: String) {
        // Amplifier 1 means effect level II. Chirp and pigstep add one more, so at level 3 they
        // give Haste amplifier 2.
        val bonus = if (level >= 3) 1 else 0
        val dur = 40

        // Level 1: generic speed bonus regardless of disc
        if (level == 1) {
            eff(player, MobEffects.MOVEMENT_SPEED, 0, dur)
            if (level >= 4) eff(player, MobEffects.REGENERATION, 0, dur)
            return
        }

        when (discKey) {
            "13"       -> eff(player, MobEffects.DIG_SPEED, bonus, dur)
            "cat"      -> eff(player, MobEffects.JUMP, bonus, dur)
            "blocks"   -> eff(player, MobEffects.DAMAGE_BOOST, bonus, dur)
            "chirp"    -> eff(player, MobEffects.DIG_SPEED, bonus + 1, dur)
            "far"      -> eff(player, MobEffects.INVISIBILITY, 0, dur)
            "mall"     -> eff(player, MobEffects.MOVEMENT_SPEED, bonus, dur)
            "mellohi"  -> { eff(player, MobEffects.SLOW_FALLING, 0, dur); eff(player, MobEffects.REGENERATION, bonus, dur) }
            "stal"     -> eff(player, MobEffects.FIRE_RESISTANCE, 0, dur)
            "strad"    -> eff(player, MobEffects.WATER_BREATHING, 0, dur)
            "ward"     -> eff(player, MobEffects.DAMAGE_RESISTANCE, bonus, dur)
            "11"       -> applyNegativeEffect(player, dur)
            "wait"     -> eff(player, MobEffects.MOVEMENT_SPEED, bonus, dur)
            "otherside" -> { eff(player, MobEffects.DAMAGE_BOOST, bonus, dur); eff(player, MobEffects.JUMP, bonus, dur) }
            "5"        -> eff(player, MobEffects.LUCK, 0, dur)
            "pigstep"  -> { eff(player, MobEffects.DIG_SPEED, bonus + 1, dur); eff(player, MobEffects.MOVEMENT_SPEED, bonus, dur) }
            else       -> eff(player, MobEffects.MOVEMENT_SPEED, 0, dur)
        }

        if (level >= 4) eff(player, MobEffects.REGENERATION, 0, dur)
    }

    private fun applyNegativeEffect(player: ServerPlayer, dur: Int) {
        // Disc 11 picks Poison, Blindness or Nausea at random from the world's random source on
        // each pass.
        when (player.serverLevel().random.nextInt(3)) {
            0 -> eff(player, MobEffects.POISON, 0, dur)
            1 -> eff(player, MobEffects.BLINDNESS, 0, dur)
            else -> eff(player, MobEffects.CONFUSION, 0, dur)
        }
    }

    private fun eff(player: ServerPlayer, effect: MobEffect, amp: Int, dur: Int) {
        // The flags are ambient, visible and showIcon, all false, so the effect shows no particles
        // and no HUD icon.
        player.addEffect(MobEffectInstance(effect, dur, amp, false, false, false))
    }
}
