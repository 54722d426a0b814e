/*
 * Implements a one-charge revival power whose two paths share the companion-object maps, keyed by
 * player UUID. trackDeath records a player's position, dimension, time and XP at death.
 * offerSelfRevival stores a timestamped offer and sends clickable chat buttons; executeRevival,
 * reached through onActivate or called directly, then consumes the offer and the death record to
 * heal, teleport and restore XP. From level 3, onActivate instead picks another player's recent
 * death in range and queues a RevivalInfo, which handleRevivalOnRespawn applies when that player
 * respawns. The self path and the ally path both spend a charge through useJoker, which starts a
 * level-based cooldown under JOKER_CD_KEY.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.AbstractPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LightningBolt
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Revive Joker — Special Mutation
 *
 * SELF REVIVAL:
 *  After death the player is offered a choice in chat:
 *    [YES] — Returns to the death location with 2 hearts + temporary effects
 *            (loot/items stay on the ground just like vanilla death)
 *    [NO]  — Declines the offer
 *  The offer is valid for 30 seconds.
 *
 * L3+ (ALLY REVIVAL):
 *  Activate the power to revive a recently-dead player within range.
 *  The dead player gets a chat notification and is brought back to the death site on respawn.
 *
 * SLOT AND COOLDOWN:
 *  1 joker slot, 20 min recharge (L1) down to 5 min (L5).
 */
class ReviveJokerPower : AbstractPower() {

    override val id: ResourceLocation = OtherUtil.modResource("revive_joker")

    override val displayName = Component.m_237113_("Revive Joker")

    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("§6Special Power — Tier S"),
        Component.m_237113_("On death: respawn normally, then choose to return to your death site (30s window)"),
        Component.m_237113_("Returns with 2 hearts + regen  •  XP restored  •  loot stays on the ground"),
        Component.m_237113_("L3+: Power near a recent death site to revive a downed ally (16–32m range)"),
        Component.m_237113_("1 joker slot  •  Cooldown: 20→5 min by level  •  Slot lost on power swap")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/revive_joker.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.S
    override val maxLevel: Int = 5

    /**
     * XP needed to leave a level: 5 at level 1 up to 35 at level 4, and 50 for any other value,
     * including 5 and out-of-range inputs.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 5; 2 -> 10; 3 -> 20; 4 -> 35; else -> 50
    }

    /**
     * The power has no activation cost or base cooldown; the recharge is tracked separately under
     * JOKER_CD_KEY by useJoker and checked by hasJoker.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0L

    /**
     * The single charge is available whenever the JOKER_CD_KEY cooldown is not running, so there
     * is no separate counter to keep in sync.
     */
    fun hasJoker(player: ServerPlayer): Boolean = !isOnCooldown(player, JOKER_CD_KEY)

    fun useJoker(player: ServerPlayer, level: Int) {
        // The cooldown shrinks with level: 20, 15, 10, 7 and 5 minutes, and unexpected levels fall
        // back to 20 minutes.
        val cdMs = when (level) { 1 -> 1_200_000L; 2 -> 900_000L; 3 -> 600_000L; 4 -> 420_000L; 5 -> 300_000L; else -> 1_200_000L }
        setCooldown(player, JOKER_CD_KEY, cdMs)
        // Each spent charge also passes 1 to grantXP.
        grantXP(player, 1)
    }

    // ─── Self-revival offer ───────────────────────────────────────────────────────

    /**
     * Offers the joker via a clickable chat prompt.
     */
    fun offerSelfRevival(player: ServerPlayer, level: Int) {
        // Both guards must pass before an offer is recorded, so pendingOffer only gains entries
        // for players who have a charge and a tracked death.
        if (!hasJoker(player)) return
        if (!deathLocations.containsKey(player.m_20148_())) return

        // The stored time starts the 30-second window that executeRevival checks; a new offer
        // replaces any earlier timestamp.
        pendingOffer[player.m_20148_()] = System.currentTimeMillis()

        // Each button runs a chat command when clicked; the window is enforced by the timestamp
        // check in executeRevival, not by the message.
        val yesBtn = Component.m_237113_("§a§l[ YES — Return ]").m_130938_ { s ->
            s.m_131142_(ClickEvent(ClickEvent.Action.RUN_COMMAND, "/compoundv revive confirm"))
        }
        val noBtn = Component.m_237113_("§c§l[ NO ]").m_130938_ { s ->
            s.m_131142_(ClickEvent(ClickEvent.Action.RUN_COMMAND, "/compoundv revive deny"))
        }

        player.m_213846_(
            Component.m_237113_("§6§l[REVIVE JOKER] §eUse your joker to return to your death site?\n")
                .m_7220_(yesBtn).m_7220_(Component.m_237113_("   ")).m_7220_(noBtn)
        )
        player.m_213846_(Component.m_237113_("§7(You return with §e2 hearts§7 — loot stays on the ground — offer valid for §e30s§7)"))
    }

    /**
     * Runs the self-revival once the offer is accepted.
     * Teleports them to the death site with 2 hearts and temporary effects.
     */
    fun executeRevival(player: ServerPlayer, level: Int): Boolean {
        // The offer is removed before the expiry check, so it is consumed even when it has expired
        // and a second call always fails. Example: an offer made at time t and accepted at t +
        // 30_001 ms is rejected.
        val offerTime = pendingOffer.remove(player.m_20148_())
        if (offerTime == null || System.currentTimeMillis() - offerTime > OFFER_TIMEOUT_MS) {
            player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] Revival offer has expired."))
            return false
        }

        // The death record is taken out of the map here, so any later failure leaves nothing for a
        // retry.
        val deathInfo = deathLocations.remove(player.m_20148_())
        if (deathInfo == null) {
            player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] Death location not found."))
            return false
        }
        // XP is optional; restoreXP does nothing when no entry exists.
        val xpInfo = deathXP.remove(player.m_20148_())
        val server = player.f_8924_ ?: return false

        // Apply 2 hearts (4 HP) + temporary effects
        player.m_21153_(4f)
        // Both effects last 200 ticks, and the second uses amplifier 1.
        player.m_7292_(MobEffectInstance(MobEffects.f_19613_, 200, 0, false, true, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 200, 1, false, true, true))

        // Teleport to death site
        if (deathInfo.dimension != player.m_284548_().m_46472_()) {
            // Dead in another dimension — revive at the current position instead
            restoreXP(player, xpInfo)
            spawnReviveEffects(player.m_284548_(), player.m_20182_())
            player.m_213846_(Component.m_237113_("§6[REVIVE JOKER] §eRevived! §7(Death was in another dimension.)"))
            useJoker(player, level)
            return true
        }

        // Reached only when the death dimension equals the player's current one, so the lookup
        // resolves the level the player is already in.
        val targetLevel = server.m_129880_(deathInfo.dimension)
            ?: run { player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] Dimension not found.")); return false }

        // findSafePosition may raise the target by up to 10 blocks; if it finds nothing, the exact
        // death position is used.
        val safePos = findSafePosition(targetLevel, deathInfo.pos)
        player.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_)

        // XP is restored after the teleport and before the charge is spent.
        restoreXP(player, xpInfo)
        spawnReviveEffects(targetLevel, safePos)
        player.m_213846_(Component.m_237113_("§6[REVIVE JOKER] §eReturned to your death site! §7(Loot stays on the ground.)"))
        useJoker(player, level)
        return true
    }

    /**
     * Writes back the two fields that trackDeath captured, overwriting whatever the player has
     * after respawn.
     */
    private fun restoreXP(player: ServerPlayer, xpInfo: DeathXPInfo?) {
        if (xpInfo == null) return
        player.f_36078_ = xpInfo.level
        player.f_36080_ = xpInfo.progress
    }

    // ─── Activation ──────────────────────────────────────────────────────────────

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // Allow manual activation when a respawn offer is pending
        if (pendingOffer.containsKey(player.m_20148_())) return PowerActivationResult.Success

        // Below level 3 there is no ally revival, so activation always fails and only reports the
        // charge status. Example: 125_000 ms remaining shows as 2m 5s.
        if (level < 3) {
            val status = if (hasJoker(player)) "§aJoker: READY" else {
                val ms = getRemainingCooldown(player, JOKER_CD_KEY)
                "§7Recharging: ${ms / 60000}m ${(ms % 60000) / 1000}s"
            }
            return PowerActivationResult.Failure(
                Component.m_237113_("§6[Revive Joker] §e$status §8• Ally revival unlocks at level 3")
            )
        }
        // At level 3 and above, activation needs a ready charge because tryReviveNearbyDeadPlayer
        // spends one.
        if (!hasJoker(player)) {
            val ms = getRemainingCooldown(player, JOKER_CD_KEY)
            return PowerActivationResult.Failure(
                Component.m_237113_("§7Joker recharging: ${ms / 60000}m ${(ms % 60000) / 1000}s")
            )
        }
        return PowerActivationResult.Success
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val check = canActivate(player, level)
        // Any non-success result is treated as a Failure so its reason can be shown to the player.
        if (!check.isSuccess) { player.m_213846_((check as PowerActivationResult.Failure).reason); return false }
        // A pending self-revival offer takes priority over the ally search.
        if (pendingOffer.containsKey(player.m_20148_())) return executeRevival(player, level)
        return tryReviveNearbyDeadPlayer(player, level)
    }

    // ─── L3+: revive nearby dead player ──────────────────────────────────────────

    private fun tryReviveNearbyDeadPlayer(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_284548_()
        // The range is the straight-line distance to the player's position, checked in the search
        // below.
        val range       = getReviveRange(level)
        val now         = System.currentTimeMillis()

        // This takes the first match in map iteration order, not the nearest death. It skips the
        // caller, players online and alive again, deaths older than DEATH_TRACK_DURATION_MS, other
        // dimensions, and positions beyond range blocks.
        val found = deathLocations.entries.find { (uuid, info) ->
            uuid != player.m_20148_() &&
            player.f_8924_?.m_6846_()?.m_11259_(uuid)?.m_6084_() != true &&
            now - info.timestamp <= DEATH_TRACK_DURATION_MS &&
            info.dimension == serverLevel.m_46472_() &&
            info.pos.m_82554_(player.m_20182_()) <= range
        }
        if (found == null) {
            player.m_213846_(Component.m_237113_("§7No recently deceased players nearby."))
            return false
        }

        val (deadUuid, deathInfo) = found
        // Only the queued RevivalInfo is stored; the dead player's death record stays in
        // deathLocations until handleRevivalOnRespawn removes it.
        pendingRevival[deadUuid] = RevivalInfo(
            reviverName = player.m_36316_().name,
            pos         = deathInfo.pos,
            dimension   = deathInfo.dimension
        )

        // The lookup returns null for players who are offline; then no notice is sent and the
        // message below falls back to a generic name.
        val deadPlayer = player.f_8924_?.m_6846_()?.m_11259_(deadUuid)
        deadPlayer?.m_213846_(Component.m_237113_(
            "§6[REVIVE JOKER] §e${player.m_36316_().name}§6 is reviving you!\n" +
            "§7Press §eRespawn §7to be brought back to your death site."
        ))

        // The effects play at the recorded death position, not at the reviver's position.
        spawnReviveEffects(serverLevel, deathInfo.pos)
        player.m_213846_(Component.m_237113_(
            "§6Revival initiated for §e${deadPlayer?.m_36316_()?.name ?: "nearby player"}§6! Joker used."
        ))
        useJoker(player, level)
        return true
    }

    /** Called on respawn to bring the revived player back to their death site. */
    fun handleRevivalOnRespawn(player: ServerPlayer) {
        // Only players with a queued ally revival are handled. Their death and XP records are
        // cleared so a self-revival cannot reuse the same death, and their XP is not restored on
        // this path.
        val info = pendingRevival.remove(player.m_20148_()) ?: return
        deathLocations.remove(player.m_20148_())
        deathXP.remove(player.m_20148_())
        val server = player.f_8924_ ?: return

        player.m_21153_(4f)
        player.m_7292_(MobEffectInstance(MobEffects.f_19613_, 200, 0, false, true, true))
        player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 200, 1, false, true, true))

        // If the player respawned in a different dimension, they are healed where they are and not
        // teleported.
        if (info.dimension != player.m_284548_().m_46472_()) {
            spawnReviveEffects(player.m_284548_(), player.m_20182_())
            player.m_213846_(Component.m_237113_(
                "§6[REVIVE JOKER] §eRevived by §6${info.reviverName}§e! §7(Death was in another dimension — revived at spawn.)"
            ))
            return
        }
        // If the dimension cannot be resolved, the player keeps the healing and effects but gets
        // no teleport and no message.
        val targetLevel = server.m_129880_(info.dimension) ?: return
        val safePos     = findSafePosition(targetLevel, info.pos)
        player.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_)
        spawnReviveEffects(targetLevel, safePos)
        player.m_213846_(Component.m_237113_("§6[REVIVE JOKER] §eRevived by §6${info.reviverName}§e!"))
    }

    // ─── Effects ─────────────────────────────────────────────────────────────────

    private fun spawnReviveEffects(serverLevel: ServerLevel, pos: Vec3) {
        // Spawns a lightning bolt entity at the position, then 40 particles spread around a point
        // one block higher, and two sounds at the block containing the position, the second
        // louder.
        val bolt = LightningBolt(EntityType.f_20465_, serverLevel)
        bolt.m_20219_(pos)
        bolt.m_20874_(true)
        serverLevel.m_7967_(bolt)
        serverLevel.m_8767_(ParticleTypes.f_123767_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 40, 0.5, 1.0, 0.5, 0.3)
        serverLevel.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12513_,       SoundSource.PLAYERS, 1f, 1f)
        serverLevel.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12090_,       SoundSource.PLAYERS, 1.2f, 1f)
    }

    /**
     * Scans upward from the block containing the target, up to 10 blocks above it, for a block
     * whose state and the state of the block above both pass the m_60795_ check.
     */
    private fun findSafePosition(level: ServerLevel, target: Vec3): Vec3 {
        val center = BlockPos.m_274446_(target)
        for (dy in 0..10) {
            val pos = center.m_6630_(dy)
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_())
                // Keeps the exact x and z of the target and uses the integer y of the matching
                // block.
                return Vec3(target.f_82479_, pos.m_123342_().toDouble(), target.f_82481_)
        }
        // Falls back to the unchanged target when none of the 11 candidates qualifies.
        return target
    }

    /**
     * Only reached at level 3 and above through canActivate; the values are 16, 24 and 32 blocks.
     */
    private fun getReviveRange(level: Int): Double = when (level) {
        3    -> 16.0; 4 -> 24.0; 5 -> 32.0; else -> 16.0
    }

    // ─── Data types ───────────────────────────────────────────────────────────────

    data class DeathInfo(val pos: Vec3, val dimension: ResourceKey<Level>, val timestamp: Long)
    /**
     * The reviver's name is copied at the time of revival, so the respawn message does not need
     * the reviver to be online.
     */
    data class RevivalInfo(val reviverName: String, val pos: Vec3, val dimension: ResourceKey<Level>)
    /**
     * Holds the two XP values that restoreXP writes back.
     */
    data class DeathXPInfo(val level: Int, val progress: Float)

    // ─── Fields ───────────────────────────────────────────────────────────────────

    companion object {
        /**
         * Key under which setCooldown and getRemainingCooldown track the joker recharge.
         */
        private const val JOKER_CD_KEY = "_revive_joker_cd"
        /**
         * An ally can only be revived within 2 minutes of their death; older entries are ignored
         * by the search rather than removed.
         */
        private const val DEATH_TRACK_DURATION_MS = 120_000L
        /**
         * The self-revival window is 30 seconds from the moment offerSelfRevival recorded the
         * offer.
         */
        const val OFFER_TIMEOUT_MS = 30_000L

        /**
         * These maps live in the companion object, so they are shared by all instances, and the
         * code here does not persist them.
         */
        val deathLocations = mutableMapOf<UUID, DeathInfo>()
        /** Stores XP before death so it can be restored if the player accepts. */
        val deathXP        = mutableMapOf<UUID, DeathXPInfo>()
        /**
         * Filled by the ally search and drained by handleRevivalOnRespawn.
         */
        val pendingRevival = mutableMapOf<UUID, RevivalInfo>()
        /** Tracks pending self-revival offers; maps player UUID → timestamp when offer was made. */
        val pendingOffer   = mutableMapOf<UUID, Long>()

        /**
         * Each call overwrites the player's previous death and XP records, so only the latest
         * death counts.
         */
        fun trackDeath(player: ServerPlayer) {
            deathLocations[player.m_20148_()] = DeathInfo(
                pos       = player.m_20182_(),
                dimension = player.m_9236_().m_46472_(),
                timestamp = System.currentTimeMillis()
            )
            // Captures the values that restoreXP writes back if the player accepts the
            // self-revival.
            deathXP[player.m_20148_()] = DeathXPInfo(
                level    = player.f_36078_,
                progress = player.f_36080_
            )
        }
    }
}
