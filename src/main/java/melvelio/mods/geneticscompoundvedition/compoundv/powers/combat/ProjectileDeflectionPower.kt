/*
 * Implements a two-press power that first pins nearby projectiles with TimeStopManager and then
 * throws them along the player's look direction. onActivate checks canActivate, then picks a step
 * from a state string kept in the player's power data: IDLE leads to freezeProjectiles, and FROZEN
 * leads to redirectFrozen. The freeze step, the redirect step, tick and the helpers all share one
 * list of uuid/speed compounds in CompoundVData.powerData. Each of them fetches that data and
 * writes it back through setCompoundVData. While the state is FROZEN, tick keeps the list current;
 * redirectFrozen empties it and returns the state to IDLE.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.AbstractPower
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.phys.AABB

/**
 * **Projectile Deflection** — Two-press combat power.
 *
 * **Press 1 — FREEZE:**
 * Locks projectiles within range in place using the Time Stop movement-lock.
 * Their speed is recorded for redirection.
 *
 * **Press 2 — REDIRECT:**
 * Releases the movement lock on all frozen projectiles and launches them along
 * the player's current look direction.
 *
 * Cost: none.  Cooldown: applies after at least one projectile was redirected.
 *
 * ### Level scaling
 *
 * | Level | Range | Max Projectiles | Cooldown |
 * |-------|-------|-----------------|---------|
 * | 1 | 8 blocks | 3 | 20 s |
 * | 2 | 11 blocks | 6 | 12 s |
 * | 3 | 15 blocks | 10 | 7 s |
 * | 4 | 19 blocks | unlimited | 4 s |
 * | 5 | 24 blocks | unlimited | 2 s |
 *
 * ### Mechanics
 *
 * **Freeze:** Uses [TimeStopManager.freezeEntity]. UUIDs and current speeds
 * (at least 0.4) are stored as a [ListTag] in [CompoundVData.powerData] under
 * [DEFLECT_FROZEN_KEY].
 *
 * **Redirect:** Each UUID is unfrozen via [TimeStopManager.unfreezeEntity],
 * then the player's look direction is multiplied by the stored speed (at least 0.8)
 * and assigned as the new velocity.
 *
 * **While frozen:** every 5 ticks dead entries are dropped and new projectiles
 * entering range are frozen as well.
 */
class ProjectileDeflectionPower : AbstractPower() {

    /**
     * These are keys into the per-player power data. The state key holds one of the two state
     * strings below, and every read passes STATE_IDLE as its default.
     */
    companion object {
        private const val DEFLECT_CD_KEY     = "_deflect_cd"
        private const val DEFLECT_STATE_KEY  = "_deflect_state"
        private const val DEFLECT_FROZEN_KEY = "_deflect_frozen"

        private const val STATE_IDLE   = "IDLE"
        private const val STATE_FROZEN = "FROZEN"
    }

    override val id: ResourceLocation = OtherUtil.modResource("projectile_deflection")
    override val displayName: MutableComponent = Component.m_237113_("Projectile Deflection")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("§6Combat Power — Tier B"),
        Component.m_237113_("First press: freeze nearby projectiles. Second press: redirect them at your target"),
        Component.m_237113_("Radius and max projectile count scale with level"))
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/projectile_deflection.png")
    override val category    = PowerCategory.COMBAT
    override val tier        = PowerTier.B
    override val maxLevel    = 5

    override fun getCost(player: ServerPlayer, level: Int)             = PowerCost()
    /**
     * The base cooldown is zero. This power keeps its own cooldown under DEFLECT_CD_KEY, set only
     * after a redirect moves at least one projectile, so a freeze press never starts it.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int) = 0L

    /**
     * A FROZEN state skips the cooldown check, so the second press can always fire. The remaining
     * cooldown is in milliseconds and is cut down by integer division: 4,500 ms shows as "4s".
     */
    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        val state = getPowerDataString(player, DEFLECT_STATE_KEY, STATE_IDLE)
        if (state == STATE_FROZEN) return PowerActivationResult.Success  // always available while frozen
        if (isOnCooldown(player, DEFLECT_CD_KEY)) {
            val rem = getRemainingCooldown(player, DEFLECT_CD_KEY) / 1000
            return PowerActivationResult.Failure(Component.m_237113_("§7Deflection cooldown: ${rem}s"))
        }
        return PowerActivationResult.Success
    }

    /**
     * Reruns canActivate itself and sends its failure reason to the player. The result is true
     * only when the chosen step acted: a freeze that caught something, or a redirect that moved at
     * least one projectile.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val check = canActivate(player, level)
        if (!check.isSuccess) {
            player.m_213846_((check as PowerActivationResult.Failure).reason)
            return false
        }

        val state = getPowerDataString(player, DEFLECT_STATE_KEY, STATE_IDLE)
        return if (state == STATE_FROZEN) {
            redirectFrozen(player, level)
        } else {
            freezeProjectiles(player, level)
        }
    }

    // ─── Freeze ────────────────────────────────────────────────────────────

    private fun freezeProjectiles(player: ServerPlayer, level: Int): Boolean {
        val server = player.m_284548_()
        val range  = getRadius(level)
        val maxPj  = getMaxCount(level)

        // The box is centred on the player with a side of 2×range, which is 22 blocks at level 2.
        // The filter then applies m_20270_ against range and requires m_6084_, so projectiles in
        // the box corners beyond range are not taken.
        val box      = AABB.m_165882_(player.m_20182_(), range * 2, range * 2, range * 2)
        var projectiles = server.m_6443_(Projectile::class.java, box) { p ->
            p.m_6084_() && p.m_20270_(player) <= range
        }

        // A max count of 0 means no limit; otherwise keep the closest ones
        if (maxPj > 0) projectiles = projectiles.sortedBy { it.m_20270_(player) }.take(maxPj)

        // Returning false here leaves the state IDLE, so the next press tries to freeze again.
        if (projectiles.isEmpty()) {
            player.m_213846_(Component.m_237113_("§7No projectiles in range."))
            return false
        }

        val cvData = CompoundVData.getCompoundVData(player)
        val frozenList = ListTag()
        for (proj in projectiles) {
            // The speed is taken before freezeEntity is called. A projectile moving at 0.1 is
            // stored as 0.4.
            val speed = proj.m_20184_().m_82553_().coerceAtLeast(0.4)
            TimeStopManager.freezeEntity(player, proj)
            frozenList.add(CompoundTag().apply {
                m_128362_("uuid",  proj.m_20148_())
                m_128347_("speed", speed)
            })
        }

        // The new list replaces whatever was stored under the key. The state switches to FROZEN
        // only after the list is written, so tick and the second press find both together.
        cvData.powerData.m_128365_(DEFLECT_FROZEN_KEY, frozenList)
        CompoundVData.setCompoundVData(player, cvData)
        setPowerData(player, DEFLECT_STATE_KEY, STATE_FROZEN)

        server.m_5594_(null, player.m_20183_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.0f)

        return true
    }

    // ─── Redirect ──────────────────────────────────────────────────────────

    private fun redirectFrozen(player: ServerPlayer, level: Int): Boolean {
        val server = player.m_284548_()
        val cvData = CompoundVData.getCompoundVData(player)
        // Entries with an unreadable uuid are skipped. Each readable uuid is passed to
        // unfreezeEntity before the entity lookup, so the release runs even for a projectile that
        // is no longer found or fails m_6084_.
        val frozenList = cvData.powerData.m_128437_(DEFLECT_FROZEN_KEY, 10)  // TAG_COMPOUND=10
        // Every redirected projectile shares this one normalised look vector.
        val dir = player.m_20154_().m_82541_()

        var redirected = 0
        for (i in 0 until frozenList.size) {
            val entry = frozenList.m_128728_(i)
            val uuid  = runCatching { entry.m_128342_("uuid") }.getOrNull() ?: continue
            val speed = entry.m_128459_("speed")

            TimeStopManager.unfreezeEntity(player, uuid)
            val entity = server.m_8791_(uuid) ?: continue
            if (!entity.m_6084_()) continue

            // Worked example: a stored 0.4 becomes 0.8, while a stored 1.5 stays 1.5. The new
            // velocity is the look direction times that value.
            val newVel = dir.m_82490_(speed.coerceAtLeast(0.8))
            entity.m_20256_(newVel)
            redirected++
        }

        // Clear frozen state
        cvData.powerData.m_128473_(DEFLECT_FROZEN_KEY)
        CompoundVData.setCompoundVData(player, cvData)
        setPowerData(player, DEFLECT_STATE_KEY, STATE_IDLE)

        // The list and state were cleared above even when nothing moved. In that case the freeze
        // ends with no particles, sound, cooldown or XP, and the method returns false.
        if (redirected > 0) {
            server.m_8767_(ParticleTypes.f_123766_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                16, 3.0, 0.5, 3.0, 0.0)
            server.m_8767_(ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                8, 0.5, 0.5, 0.5, 0.3)
            server.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11898_, SoundSource.PLAYERS, 0.9f, 1.5f)

            setCooldown(player, DEFLECT_CD_KEY, getCooldownMs(level))
            // XP is the activation gain times the redirected count, capped at 5: redirecting 8
            // projectiles pays 5 times the gain.
            grantXP(player, getXPGain(PowerUsageContext.activate(player)) * redirected.coerceAtMost(5))
            return true
        }
        return false
    }

    // ─── Tick: show state, pick up new projectiles ────────────────────────

    override fun tick(player: ServerPlayer, level: Int) {
        // This runs every tick but does work only while FROZEN. The action-bar count refreshes
        // each tick, while the scan below runs only when game time is a multiple of 5, at ticks
        // such as 100 and 105.
        val state = getPowerDataString(player, DEFLECT_STATE_KEY, STATE_IDLE)
        if (state != STATE_FROZEN) return

        val server = player.m_284548_()
        val count  = getFrozenCount(player)
        player.m_5661_(
            Component.m_237113_("§b[FROZEN: $count projectile(s) | Re-press to redirect]"), true)

        // Only rescan every 5 ticks
        if (server.m_46467_() % 5L != 0L) return
        // Pruning comes first, so the uuid set read below no longer holds entries that were just
        // dropped.
        cleanupDeadFrozen(player, server)

        // Pick up any new projectiles that have entered range since the last scan
        val range = getRadius(level)
        val box   = AABB.m_165882_(player.m_20182_(), range * 2, range * 2, range * 2)
        // Uuids already in the list are excluded, so this scan never stores a projectile twice.
        val existing = getFrozenUuids(player)
        val newProj  = server.m_6443_(Projectile::class.java, box) { p ->
            p.m_6084_() && p.m_20270_(player) <= range && p.m_20148_() !in existing
        }
        if (newProj.isNotEmpty()) {
            val cvData = CompoundVData.getCompoundVData(player)
            // New entries are appended to the stored list when it is present, or to a fresh one
            // otherwise. They use the same uuid/speed layout as freezeProjectiles, so
            // redirectFrozen reads both kinds alike.
            val frozenList = if (cvData.powerData.m_128425_(DEFLECT_FROZEN_KEY, 9))
                cvData.powerData.m_128437_(DEFLECT_FROZEN_KEY, 10) else ListTag()
            for (proj in newProj) {
                val speed = proj.m_20184_().m_82553_().coerceAtLeast(0.4)
                TimeStopManager.freezeEntity(player, proj)
                frozenList.add(CompoundTag().apply {
                    m_128362_("uuid",  proj.m_20148_())
                    m_128347_("speed", speed)
                })
            }
            cvData.powerData.m_128365_(DEFLECT_FROZEN_KEY, frozenList)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    // ─── Helpers ───────────────────────────────────────────────────────────

    private fun getFrozenCount(player: ServerPlayer): Int {
        // Returns 0 when the key is absent or fails the type-9 check, which the action bar then
        // shows as "FROZEN: 0".
        val cvData = CompoundVData.getCompoundVData(player)
        if (!cvData.powerData.m_128425_(DEFLECT_FROZEN_KEY, 9)) return 0
        return cvData.powerData.m_128437_(DEFLECT_FROZEN_KEY, 10).size
    }

    /**
     * Entries with an unreadable uuid are dropped by mapNotNull. tick uses this set to skip
     * projectiles that are already held.
     */
    private fun getFrozenUuids(player: ServerPlayer): Set<UUID> {
        val cvData = CompoundVData.getCompoundVData(player)
        if (!cvData.powerData.m_128425_(DEFLECT_FROZEN_KEY, 9)) return emptySet()
        val list = cvData.powerData.m_128437_(DEFLECT_FROZEN_KEY, 10)
        return (0 until list.size).mapNotNull {
            runCatching { list.m_128728_(it).m_128342_("uuid") }.getOrNull()
        }.toSet()
    }

    /**
     * Keeps entries whose entity is found and passes m_6084_, and calls unfreezeEntity for the
     * rest. Entries with an unreadable uuid are dropped without an unfreeze. The data is written
     * back only when the list size changed.
     */
    private fun cleanupDeadFrozen(player: ServerPlayer, server: ServerLevel) {
        val cvData = CompoundVData.getCompoundVData(player)
        if (!cvData.powerData.m_128425_(DEFLECT_FROZEN_KEY, 9)) return
        val frozenList = cvData.powerData.m_128437_(DEFLECT_FROZEN_KEY, 10)
        val newList    = ListTag()
        for (i in 0 until frozenList.size) {
            val entry = frozenList.m_128728_(i)
            val uuid  = runCatching { entry.m_128342_("uuid") }.getOrNull() ?: continue
            val entity = server.m_8791_(uuid)
            if (entity != null && entity.m_6084_()) newList.add(entry)
            else TimeStopManager.unfreezeEntity(player, uuid)
        }
        if (newList.size != frozenList.size) {
            cvData.powerData.m_128365_(DEFLECT_FROZEN_KEY, newList)
            CompoundVData.setCompoundVData(player, cvData)
        }
    }

    /**
     * Levels outside 1–5 fall back to the level 1 values. In getMaxCount, 0 marks levels 4 and 5
     * as having no cap.
     */
    private fun getRadius(level: Int) = when (level) { 1->8.0; 2->11.0; 3->15.0; 4->19.0; 5->24.0; else->8.0 }
    private fun getMaxCount(level: Int) = when (level) { 1->3; 2->6; 3->10; 4->0; 5->0; else->3 }
    private fun getCooldownMs(level: Int) = when (level) { 1->20_000L; 2->12_000L; 3->7_000L; 4->4_000L; 5->2_000L; else->20_000L }
}
