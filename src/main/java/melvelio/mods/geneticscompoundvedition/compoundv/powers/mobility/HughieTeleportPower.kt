package melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility

import java.util.UUID
import kotlin.math.sqrt

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.HughieFreecamHudPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.GameType

/**
 * Hughie — Teleportation
 *
 * Uses the `_hughie_*` prefix on ALL data keys so data never bleeds into any other power.
 *
 * ## Mode 1 — Sprint + Power (free-cam spectator teleport)
 * 1. First activation: stores origin, drops the inventory, switches to SPECTATOR and sends
 *    HughieFreecamHudPacket to the client. The nearest player within reach is carried along.
 * 2. Second activation: confirms the teleport at the current position if it is within the
 *    distance limit, and restores the previous gamemode.
 * 3. `checkAndEnforceDistanceLimit` returns the player to the origin on timeout or when too far;
 *    `tryConfirmTeleport` confirms the teleport the same way as a second Power press.
 *
 * ## Mode 2 — Crouch + Power (anchor)
 * The first press saves the current position as anchor; later presses teleport there,
 * dropping the inventory and pulling nearby entities along.
 */
class HughieTeleportPower : ActivatedPower() {

    // ── Identity ─────────────────────────────────────────────────────────────
    override val id          = OtherUtil.modResource("hughie_teleport")
    override val displayName = Component.m_237113_("Hughie's Teleportation")
    override val description = listOf(
        Component.m_237113_("Sprint+Power: enter free-cam, then Power again to teleport"),
        Component.m_237113_("Crouch+Power: save anchor (1st press) then TP there (drops items!)"),
    )
    override val icon        = OtherUtil.modResource("textures/power/hughie_teleport.png")
    override val category    = PowerCategory.MOBILITY
    override val tier        = PowerTier.B
    override val maxLevel    = 5

    // ── Data keys (all prefixed _hughie_ to avoid cross-power collisions) ────
    companion object {
        /**
         * Every key carries the _hughie_ prefix so this power's entries stay apart from other
         * powers in the shared powerData tag.
         */
        private const val STATE_KEY           = "_hughie_state"
        private const val STATE_IDLE          = "IDLE"
        private const val STATE_SPECTATING    = "SPECTATING"
        private const val PREV_GAMEMODE_KEY   = "_hughie_gm"
        private const val ORIGIN_X_KEY        = "_hughie_ox"
        private const val ORIGIN_Y_KEY        = "_hughie_oy"
        private const val ORIGIN_Z_KEY        = "_hughie_oz"
        private const val ANCHOR_X_KEY        = "_hughie_ax"
        private const val ANCHOR_Y_KEY        = "_hughie_ay"
        private const val ANCHOR_Z_KEY        = "_hughie_az"
        private const val ANCHOR_DIM_KEY      = "_hughie_adim"
        private const val HAS_ANCHOR_KEY      = "_hughie_has_anchor"
        private const val FREECAM_START_TICK_KEY = "_hughie_freecam_start"
        private const val ANCHOR_TP_CD_KEY       = "_hughie_anchor_cd"     // anchor-mode power cooldown

        /**
         * Max spectator range in blocks by power level.
         */
        fun spectatorDistanceLimit(level: Int): Double = when (level) {
            // The limit is 50 blocks per level, up to 250 at level 5. Any level outside 1..4,
            // including 0 or above 5, falls to the 250 branch.
            1 -> 50.0
            2 -> 100.0
            3 -> 150.0
            4 -> 200.0
            else -> 250.0
        }

        /** Releases ONLY the carried target — does NOT touch spectator/state data. */
        fun releaseCarriedOnly(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            val uuidStr = data.powerData.m_128461_(CARRIED_UUID_KEY)
            if (uuidStr.isBlank()) return
            // A blank or unparsable id returns early, before any player lookup.
            val uuid = try { UUID.fromString(uuidStr) } catch (_: Throwable) { return }
            player.f_8924_?.m_6846_()?.m_11259_(uuid)?.let { carried ->
                carried.m_21195_(MobEffects.f_19609_)
                carried.m_21195_(MobEffects.f_19597_)
                carried.m_21195_(MobEffects.f_19606_)
                // An empty message replaces the "Teleportation in progress" text left by tick.
                carried.m_5661_(Component.m_237113_(""), true)
                data.powerData.m_128473_(CARRIED_UUID_KEY)
                CompoundVData.setCompoundVData(player, data)
                return
            }
            // Target offline — just clear the key
            data.powerData.m_128473_(CARRIED_UUID_KEY)
            CompoundVData.setCompoundVData(player, data)
        }

        /**
         * Freecam duration: client countdown in milliseconds and server-side timeout in ticks.
         */
        private const val FREECAM_DURATION_MS    = 30_000L   // client countdown
        /**
         * At 20 ticks per second, 600 ticks is 30 s, the same span as FREECAM_DURATION_MS. Change
         * both together or the client countdown and the server timeout disagree.
         */
        private const val FREECAM_DURATION_TICKS = 600L       // 30 s
        private const val CARRIED_UUID_KEY       = "_hughie_carried_uuid"

        /**
         * Wipes the anchor position and removes anchor data.
         * Called by `/compoundv resetanchor`.
         */
        fun resetAnchor(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            data.powerData.m_128473_(HAS_ANCHOR_KEY)
            data.powerData.m_128473_(ANCHOR_X_KEY)
            data.powerData.m_128473_(ANCHOR_Y_KEY)
            data.powerData.m_128473_(ANCHOR_Z_KEY)
            data.powerData.m_128473_(ANCHOR_DIM_KEY)

            CompoundVData.setCompoundVData(player, data)
        }

        /**
         * Called when a player logs out.
         * Releases the carried target, restores the prior gamemode and resets state.
         * Safe to call even when not in spectator mode.
         */
        fun handlePlayerLogout(player: ServerPlayer) {
            // Release any carried player
            releaseCarriedOnly(player)

            val data = CompoundVData.getCompoundVData(player)
            // Only a SPECTATING state needs its gamemode restored. The carried target was already
            // released above whatever the state.
            if (data.powerData.m_128461_(STATE_KEY) != STATE_SPECTATING) return

            val prevModeId = data.powerData.m_128451_(PREV_GAMEMODE_KEY)
            // A stored ordinal outside GameType's range falls back to SURVIVAL instead of
            // throwing.
            val prevMode   = GameType.values().getOrElse(prevModeId) { GameType.SURVIVAL }
            player.m_143403_(prevMode)

            data.powerData.m_128359_(STATE_KEY, STATE_IDLE)
            CompoundVData.setCompoundVData(player, data)
        }

        /**
         * Re-uses the existing `confirmSpectatorTeleport` path so all validation, sound,
         * and particle logic fires identically to a manual second Power press.
         *
         * Only acts when the player is still in SPECTATING state.
         */
        fun tryConfirmTeleport(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            // Without this guard, a call after the teleport would confirm again at the player's
            // current position.
            if (data.powerData.m_128461_(STATE_KEY) != STATE_SPECTATING) return
            val power = PowerRegistry.getPowerByID(OtherUtil.modResource("hughie_teleport"))
                    // If the registry returns nothing, or an entry of another class, the call does
                    // nothing.
                    as? HughieTeleportPower ?: return
            power.confirmSpectatorTeleport(player, data.powerLevel)
        }

        /**
         * Server-side enforcement while in freecam.
         *
         * Two rules are stacked here:
         *  1. **Timer backstop** — if `FREECAM_DURATION_TICKS` have passed since freecam
         *     started, snap the player back to their origin.
         *  2. **Distance limit** — if the player is farther from the origin than the
         *     limit for their power level, snap them back as well.
         */
        fun checkAndEnforceDistanceLimit(player: ServerPlayer) {
            val data = CompoundVData.getCompoundVData(player)
            if (data.powerData.m_128461_(STATE_KEY) != STATE_SPECTATING) return

            val ox = data.powerData.m_128457_(ORIGIN_X_KEY).toDouble()
            val oy = data.powerData.m_128457_(ORIGIN_Y_KEY).toDouble()
            val oz = data.powerData.m_128457_(ORIGIN_Z_KEY).toDouble()

            // Rule 1: server-side timer backstop
            val elapsed   = player.m_284548_().m_46467_() - data.powerData.m_128454_(FREECAM_START_TICK_KEY)
            // Strict comparison: with a start at tick 1000, tick 1600 still passes and tick 1601
            // times out.
            val timedOut  = elapsed > FREECAM_DURATION_TICKS

            // Rule 2: distance check
            val dx = player.m_20185_() - ox
            val dy = player.m_20186_() - oy
            val dz = player.m_20189_() - oz
            // Straight-line 3D distance. At level 3 (150), an offset of dx=90, dz=120 gives
            // exactly 150 and is not too far.
            val tooFar = sqrt(dx*dx + dy*dy + dz*dz) > spectatorDistanceLimit(data.powerLevel)

            if (!timedOut && !tooFar) return

            // Violation — restore gamemode, return to origin
            releaseCarriedOnly(player)
            val prevModeId = data.powerData.m_128451_(PREV_GAMEMODE_KEY)
            val prevMode = GameType.values().getOrElse(prevModeId) { GameType.SURVIVAL }
            player.m_143403_(prevMode)
            // The position is restored after the gamemode, so the player lands as a non-spectator.
            player.m_6021_(ox, oy, oz)
            data.powerData.m_128359_(STATE_KEY, STATE_IDLE)
            CompoundVData.setCompoundVData(player, data)
            HughieFreecamHudPacket(active = false).messagePlayer(player)

            val msg = if (timedOut) "§cFreecam time expired — returned to your starting position!"
                      else          "§cFreecam limit exceeded — returned to your starting position!"
            player.m_213846_(Component.m_237113_(msg))
        }
    }

    // ── XP ───────────────────────────────────────────────────────────────────
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        // Levels 1 to 4 need 30, 60, 100 and 150 XP. Level 5 and above fall to 200.
        1 -> 30;  2 -> 60;  3 -> 100;  4 -> 150
        else -> 200
    }
    /**
     * Activation yields no XP. XP comes only from grantXP(player, 1) after a teleport has run.
     */
    override fun getXPGain(context: PowerUsageContext): Int = 0

    // ── Cost ─────────────────────────────────────────────────────────────────
    /**
     * Only Mode 1 (sprint + enter spectator) from idle costs hunger.
     * All other paths return the default cost.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        // The order matters: the SPECTATING check comes first, so the confirming press is free
        // even while sprinting.
        val state = getPowerDataString(player, STATE_KEY, STATE_IDLE)
        return when {
            // Internal spectator toggles
            state == STATE_SPECTATING -> PowerCost()
            // Crouch paths (anchor)
            player.m_6047_()    -> PowerCost()
            // Sprint entering spectator — Reduced hunger cost
            player.m_20142_()   -> PowerCost(hungerCost(level))
            else                -> PowerCost()
        }
    }

    /**
     * Values are in milliseconds, from 5 s at level 1 down to 2 s at level 5 and above.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 5000L
        2 -> 4000L
        3 -> 3000L
        4 -> 2500L
        else -> 2000L
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        val state = getPowerDataString(player, STATE_KEY, STATE_IDLE)
        // Spectating: bypass global cooldown screen — handled internally
        if (state == STATE_SPECTATING) return PowerActivationResult.Success
        // Crouch (anchor mode): use our own cooldown, not the global one
        if (player.m_6047_()) return PowerActivationResult.Success
        return super.canActivate(player, level)
    }

    // ── Main entry ───────────────────────────────────────────────────────────

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val state = getPowerDataString(player, STATE_KEY, STATE_IDLE)

        // Already in spectator — confirm teleport
        if (state == STATE_SPECTATING) return confirmSpectatorTeleport(player, level)

        return when {
            // Sprint is tested before crouch, so sprint plus crouch takes the free-cam path.
            player.m_20142_() -> enterSpectator(player, level)
            player.m_6047_()  -> {
                if (getPowerDataBoolean(player, HAS_ANCHOR_KEY)) teleportToAnchor(player, level)
                else { saveAnchor(player); false }
            }
            else -> {
                player.m_213846_(Component.m_237113_(
                    "§7Sprint+Power: free-cam | Crouch+Power: save anchor then TP there"
                ))
                false
            }
        }
    }

    // ── Tick: maintain spectator effects on carried player ───────────────────

    override fun tick(player: ServerPlayer, level: Int) {
        if (getPowerDataString(player, STATE_KEY, STATE_IDLE) != STATE_SPECTATING) return
        val uuidStr = getPowerDataString(player, CARRIED_UUID_KEY, "")
        if (uuidStr.isBlank()) return
        val uuid = try { UUID.fromString(uuidStr) } catch (_: Throwable) { return }
        val carried = player.f_8924_?.m_6846_()?.m_11259_(uuid)
        // The effects last 40 ticks and are renewed every tick, so they drop within 2 s of this
        // state ending.
        if (carried != null) {
            applyCarriedEffects(carried)
            carried.m_5661_(Component.m_237113_("§e[Teleportation in progress...]"), true)
        } else {
            // A carried player who went offline is dropped from tracking. Freecam itself goes on.
            val data = CompoundVData.getCompoundVData(player)
            data.powerData.m_128473_(CARRIED_UUID_KEY)
            CompoundVData.setCompoundVData(player, data)
        }
    }

    // ── Mode 1a: Sprint — enter spectator ───────────────────────────────────

    private fun enterSpectator(player: ServerPlayer, level: Int): Boolean {
        val ox = player.m_20185_(); val oy = player.m_20186_(); val oz = player.m_20189_()

        // The state and origin are written before the gamemode switch, so the later checks have an
        // origin to compare against.
        setPowerData(player, PREV_GAMEMODE_KEY, player.f_8941_.m_9290_().ordinal)
        // Coordinates are stored as Float, so later reads return the float-rounded position.
        setPowerData(player, ORIGIN_X_KEY,      ox.toFloat())
        setPowerData(player, ORIGIN_Y_KEY,      oy.toFloat())
        setPowerData(player, ORIGIN_Z_KEY,      oz.toFloat())
        setPowerData(player, STATE_KEY,         STATE_SPECTATING)

        val serverLevel = player.m_284548_()
        val nearby = serverLevel.m_6443_(
            ServerPlayer::class.java,
            player.m_20191_().m_82400_(1.0)
        ) { it.m_20148_() != player.m_20148_() }.minByOrNull { it.m_20270_(player) }

        if (nearby != null) {
            setPowerData(player, CARRIED_UUID_KEY, nearby.m_20148_().toString())
            applyCarriedEffects(nearby)
            nearby.m_5661_(Component.m_237113_("§e[Teleportation in progress...]"), true)
        }

        // Drop items at origin
        dropAllInventory(player, ox, oy, oz)

        // The start is measured in level game time, the same clock checkAndEnforceDistanceLimit
        // reads.
        setPowerData(player, FREECAM_START_TICK_KEY, player.m_284548_().m_46467_())
        player.m_143403_(GameType.SPECTATOR)

        player.m_213846_(Component.m_237113_(
            "§6Free-cam active — navigate, then press Power to land here!"
        ))

        // Play TP sound at the origin (where we're leaving from) + spawn particles there
        player.m_284548_().spawnPoof(ox, oy, oz)
        player.m_284548_().playTpSound(ox, oy, oz)

        // ── Tell the client to show the freecam HUD ──
        val expireAtMs = System.currentTimeMillis() + FREECAM_DURATION_MS
        HughieFreecamHudPacket(true, ox, oy, oz, spectatorDistanceLimit(level), expireAtMs)
            .messagePlayer(player)

        // No XP here — XP is only granted when the teleport is actually executed.
        return true
    }

    // ── Mode 1b: Sprint (again) — confirm spectator teleport ─────────────────

    internal fun confirmSpectatorTeleport(player: ServerPlayer, level: Int): Boolean {
        // With no stored origin the current position is used, which makes the distance 0 and
        // always passes.
        val ox = getPowerDataFloat(player, ORIGIN_X_KEY, player.m_20185_().toFloat()).toDouble()
        val oy = getPowerDataFloat(player, ORIGIN_Y_KEY, player.m_20186_().toFloat()).toDouble()
        val oz = getPowerDataFloat(player, ORIGIN_Z_KEY, player.m_20189_().toFloat()).toDouble()
        val destX = player.m_20185_(); val destY = player.m_20186_(); val destZ = player.m_20189_()

        // Distance check — verify they haven't ventured too far
        val distance = sqrt((destX-ox)*(destX-ox) + (destY-oy)*(destY-oy) + (destZ-oz)*(destZ-oz))
        val maxDistance = spectatorDistanceLimit(level)

        if (distance > maxDistance) {
            player.m_213846_(Component.m_237113_(
                "§cToo far! Max distance: ${maxDistance.toInt()} blocks (you are ${distance.toInt()} away)"
            ))
            // On refusal the state stays SPECTATING, so the player can move closer and press
            // again.
            return false
        }

        // Restore the player's previous gamemode, then bring the carried target
        // to the destination and remove its effects.
        val prevModeId = getPowerDataInt(player, PREV_GAMEMODE_KEY, 0)
        // The gamemode is restored before the carried player is moved, so both leave spectator
        // before the teleport.
        player.m_143403_(GameType.values().getOrElse(prevModeId) { GameType.SURVIVAL })
        teleportAndRelease(player, destX, destY, destZ)

        // Poof + sound at the destination
        player.m_284548_().spawnPoof(destX, destY, destZ)
        player.m_284548_().playTpSound(destX, destY, destZ)

        // All done — client tears down HUD overlay
        HughieFreecamHudPacket(active = false).messagePlayer(player)

        setPowerData(player, STATE_KEY, STATE_IDLE)
        grantXP(player, 1)  // XP only granted when teleport is actually confirmed and executed
        return true
    }

    // ── Mode 2: Anchor system ────────────────────────────────────────────────

    private fun saveAnchor(player: ServerPlayer) {
        setPowerData(player, ANCHOR_X_KEY,   player.m_20185_().toFloat())
        setPowerData(player, ANCHOR_Y_KEY,   player.m_20186_().toFloat())
        setPowerData(player, ANCHOR_Z_KEY,   player.m_20189_().toFloat())
        setPowerData(player, ANCHOR_DIM_KEY, player.m_9236_().m_46472_().m_135782_().toString())
        setPowerData(player, HAS_ANCHOR_KEY, true)

        player.m_213846_(Component.m_237113_(
            "§aAnchor saved at §f(${player.m_146903_()}, ${player.m_146904_()}, ${player.m_146907_()})§a. " +
            "Crouch+Power to TP · §7/compoundv resetanchor §ato clear."
        ))
    }

    private fun teleportToAnchor(player: ServerPlayer, level: Int): Boolean {
        if (!getPowerDataBoolean(player, HAS_ANCHOR_KEY)) {
            player.m_213846_(Component.m_237113_("§cNo anchor saved! Use Crouch+Sprint+Power first."))
            return false
        }
        if (isOnCooldown(player, ANCHOR_TP_CD_KEY)) {
            // Integer division rounds down: 59,500 ms left shows as 59s.
            val rem = getRemainingCooldown(player, ANCHOR_TP_CD_KEY) / 1000
            player.m_213846_(Component.m_237113_("§cAnchor TP on cooldown: ${rem}s"))
            return false
        }

        val ax = getPowerDataFloat(player, ANCHOR_X_KEY, 0f).toDouble()
        val ay = getPowerDataFloat(player, ANCHOR_Y_KEY, 0f).toDouble()
        val az = getPowerDataFloat(player, ANCHOR_Z_KEY, 0f).toDouble()
        // When no dimension was saved, the overworld id is used.
        val dimStr = getPowerDataString(player, ANCHOR_DIM_KEY, "minecraft:overworld")

        val targetLevelKey = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation(dimStr))
        // An unknown dimension id falls back to the player's current level, keeping the saved
        // coordinates.
        val targetLevel    = player.f_8924_.m_129880_(targetLevelKey) ?: player.m_284548_()

        val sx = player.m_20185_(); val sy = player.m_20186_(); val sz = player.m_20189_()
        val sourceLevel = player.m_284548_()

        // Drop all items at departure point
        dropAllInventory(player, sx, sy, sz)

        // Poof + sound at source
        sourceLevel.spawnPoof(sx, sy, sz)
        sourceLevel.playTpSound(sx, sy, sz)

        // Pull nearby entities to anchor point
        pullNearbyEntities(player, sourceLevel, targetLevel, ax, ay, az)

        // Teleport player to anchor
        player.m_8999_(targetLevel, ax, ay, az, player.m_146908_(), player.m_146909_())

        // Poof + sound at destination
        targetLevel.spawnPoof(ax, ay, az)
        targetLevel.playTpSound(ax, ay, az)

        // A fixed 60 s cooldown at every level, separate from getCooldownDuration.
        setCooldown(player, ANCHOR_TP_CD_KEY, 60_000L)

        player.m_213846_(Component.m_237113_("§dAnchor reached! Your items were left behind."))
        grantXP(player, 1)
        return true
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Drops the whole inventory (main, armor, offhand) at the given position,
     * each stack with a short pickup delay.
     */
    private fun dropAllInventory(player: ServerPlayer, dropX: Double, dropY: Double, dropZ: Double) {
        val serverLevel = player.m_284548_()

        fun spawnItems(items: MutableList<ItemStack>) {
            val size = items.size
            // An index loop lets each dropped slot be replaced with the empty stack in place.
            for (i in 0 until size) {
                val stack = items[i]
                if (!stack.m_41619_()) {
                    // A copy is spawned 0.5 blocks above the given point. The original slot is
                    // emptied just after.
                    val entity = ItemEntity(serverLevel, dropX, dropY + 0.5, dropZ, stack.m_41777_())
                    // A pickup delay of 40 ticks (2 s) before the stack can be collected.
                    entity.m_32010_(40)
                    serverLevel.m_7967_(entity)
                    items[i] = ItemStack.f_41583_
                }
            }
        }

        // Main inventory, armor, then offhand.
        spawnItems(player.m_150109_().f_35974_)
        spawnItems(player.m_150109_().f_35975_)
        spawnItems(player.m_150109_().f_35976_)
    }

    private fun pullNearbyEntities(
        player: ServerPlayer,
        sourceLevel: ServerLevel,
        destLevel: ServerLevel,
        toX: Double, toY: Double, toZ: Double
    ) {
        // Every living entity except the player inside the player's hitbox grown by 2 blocks, in
        // sourceLevel.
        val nearby = sourceLevel.m_6443_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(2.0)
        ) { it.m_20148_() != player.m_20148_() }

        nearby.forEach { entity ->
            if (entity is ServerPlayer) {
                // Pulled players drop their items where they stand, then move even across
                // dimensions.
                dropAllInventory(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                entity.m_8999_(destLevel, toX, toY, toZ, entity.m_146908_(), entity.m_146909_())
                destLevel.spawnPoof(toX, toY, toZ)
            } else {
                // Non-player entities move only within the same level. Across dimensions they stay
                // behind.
                if (sourceLevel == destLevel) entity.m_6021_(toX, toY, toZ)
            }
        }
    }

    /** Visual poof particle burst at the given position. */
    private fun ServerLevel.spawnPoof(x: Double, y: Double, z: Double) {
        // 60 particles spread 0.6 on each axis, centred one block above the point.
        m_8767_(ParticleTypes.f_123765_, x, y + 1.0, z, 60, 0.6, 0.6, 0.6, 0.05)
    }

    /** Plays the Hughie teleportation sound at the given position. */
    private fun ServerLevel.playTpSound(x: Double, y: Double, z: Double) {
        // A null player means every nearby player hears the sound, the teleporting one included.
        m_6263_(null, x, y, z, ModSounds.LONGTP.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
    }

    private fun hungerCost(level: Int): Int = when (level) {
        // The hunger cost falls from 5 at level 1 to 1 at level 5 and above.
        1 -> 5; 2 -> 4; 3 -> 3; 4 -> 2; else -> 1
    }

    private fun applyCarriedEffects(target: ServerPlayer) {
        // Each effect lasts 40 ticks, with amplifiers 0, 100 and 4. All are ambient with no
        // particles and no icon.
        target.m_7292_(MobEffectInstance(MobEffects.f_19609_, 40, 0, true, false, false))
        target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 40, 100, true, false, false))
        target.m_7292_(MobEffectInstance(MobEffects.f_19606_, 40, 4, true, false, false))
    }

    private fun teleportAndRelease(player: ServerPlayer, destX: Double, destY: Double, destZ: Double) {
        val uuidStr = getPowerDataString(player, CARRIED_UUID_KEY, "")
        if (uuidStr.isBlank()) return
        val uuid = try { UUID.fromString(uuidStr) } catch (_: Throwable) { return }
        
        // The carried player is moved into the user's current level at the confirmed point.
        player.f_8924_?.m_6846_()?.m_11259_(uuid)?.let { carried ->
            // Remove the carried-state effects
            carried.m_21195_(MobEffects.f_19609_)
            carried.m_21195_(MobEffects.f_19597_)
            carried.m_21195_(MobEffects.f_19606_)
            
            // Teleport to the destination
            carried.m_8999_(player.m_284548_(), destX, destY, destZ, carried.m_146908_(), carried.m_146909_())
            player.m_284548_().spawnPoof(destX, destY, destZ)

            // Clear action bar
            carried.m_5661_(Component.m_237113_(""), true)
            
            val data = CompoundVData.getCompoundVData(player)
            data.powerData.m_128473_(CARRIED_UUID_KEY)
            CompoundVData.setCompoundVData(player, data)
        } ?: run {
            // If the carried player is offline, only the key is cleared.
            val data = CompoundVData.getCompoundVData(player)
            data.powerData.m_128473_(CARRIED_UUID_KEY)
            CompoundVData.setCompoundVData(player, data)
        }
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        // 1. Release any carried attachment (even if not in spectator mode)
        releaseCarriedOnly(player)
        val data = CompoundVData.getCompoundVData(player)
        // Outside SPECTATING there is no gamemode or HUD to undo.
        if (data.powerData.m_128461_(STATE_KEY) != STATE_SPECTATING) return

        // 2. Restore gamemode
        val prevModeId = data.powerData.m_128451_(PREV_GAMEMODE_KEY)
        val prevMode = GameType.values().getOrElse(prevModeId) { GameType.SURVIVAL }
        player.m_143403_(prevMode)

        // 3. Tell the client to tear down the freecam HUD
        HughieFreecamHudPacket(active = false).messagePlayer(player)

        // 4. Reset state
        data.powerData.m_128359_(STATE_KEY, STATE_IDLE)
        CompoundVData.setCompoundVData(player, data)
    }
}
