/*
 * Runs a power that links two players' minds, keeping all link state in each player's
 * persistentData so both ends, the command handlers and the login, logout and death hooks read the
 * same tags. A request is stamped on the target and turned into a symmetric STATE and PARTNER pair
 * by handleAccept. After that, activation sends a menu packet whose answer comes back through
 * handleChoice. The hub path saves a return position under HUB_RETURN and teleports into a pocket
 * world built by PsychicLinkManager. The projection path leaves a clone, saves the body position
 * under BODY, and lets tick count down to returnFromProjection. breakLink and clearLinkData undo
 * any projection or hub visit before deleting keys, and removeSecondaryFromPartner strips a
 * granted secondary power.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SPsychicLinkMenuPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.psychiclink.PsychicLinkManager
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.projectile.ProjectileUtil

/**
 * Psychic Link (Special) — ActivatedPower
 *
 * Not linked: activate while looking at a player to offer a link (/compoundv psylink accept|decline).
 * The partner receives Psychic Link as a secondary power, so both ends use the same power.
 * Linked: activate to open the link menu:
 *  - Psychic Hub: a shared pocket-fabric room in the pocket dimension; the partner is invited to join
 *    (/compoundv psylink hub_accept|hub_decline). Choose it again to leave.
 *  - Astral Projection: the mind travels to the partner while the body stays behind. Only the partner
 *    sees the projection. L1 30s, L2 60s, L3 120s, L4+ no limit; below L4 it can't break, hit or use blocks.
 *    Dying while projected sends you back to your body and locks the mind for a while.
 *  - Message Partner: a private chat line.
 * /compoundv psylink break ends the link (with a recovery penalty).
 */
class PsychicLinkPower : ActivatedPower() {

    /**
     * Must equal PSYCHIC_LINK_RL, since linkLevel, grantLinkXP and the secondary-power checks
     * recognise this power by comparing stored power ids with that constant.
     */
    override val id: ResourceLocation = OtherUtil.modResource("psychic_link")
    override val displayName: MutableComponent = Component.literal("Psychic Link")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Look at a player and activate to offer a psychic link"),
        Component.literal("Your partner gets Psychic Link as a secondary power"),
        Component.literal("Linked: activate for the menu - hub, astral projection, message"),
        Component.literal("Projection time grows with level (no limit from L4)")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/psychic_link.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.A
    /**
     * The level tables below (cost, invite cooldown, range) give explicit values only for levels 1
     * to 5 and fall back to their level-1 value otherwise.
     */
    override val maxLevel: Int = 5

    /**
     * XP comes from requests, links, hub visits and each second of projection.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        // The cost to go from the given level to the next: level 3 needs 90, and any level outside
        // 1 to 4 (including 5 and below 1) asks for 200.
        1 -> 20; 2 -> 50; 3 -> 90; 4 -> 140; else -> 200
    }

    /**
     * Static helpers, so command handlers, packet handlers and event hooks can drive the link with
     * only a ServerPlayer and no power instance.
     */
    companion object {
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        val PSYCHIC_LINK_RL: ResourceLocation = OtherUtil.modResource("psychic_link")

        // persistentData keys (kept outside the power data so both ends and the events can read them)
        private const val STATE = "psylink_state"
        /**
         * Holds the partner's UUID as a string; partnerUUID parses it back and treats anything
         * unparsable as no partner.
         */
        private const val PARTNER = "psylink_partner_uuid"
        /**
         * True only while an astral projection is running; onActivate, canProject and tick all
         * branch on it.
         */
        private const val PROJ = "psylink_proj_active"
        /**
         * An absolute wall-clock time in milliseconds, not a duration. penaltyRemaining subtracts
         * the current time from it.
         */
        private const val PENALTY = "psylink_penalty_until"
        private const val INVITE_FROM = "psylink_invite_from"
        private const val INVITE_TIME = "psylink_invite_time"
        private const val HUB_INVITE_TIME = "psylink_hub_invite_time"
        /**
         * The link level captured when the projection starts, so the time limit does not change if
         * the level changes mid-projection.
         */
        private const val PROJ_LEVEL = "psylink_proj_level"
        private const val PROJ_TICKS = "psylink_proj_ticks"
        /**
         * UUID of the body clone, used by returnFromProjection to find and discard it.
         */
        private const val BODY_UUID = "psylink_body_uuid"
        /**
         * BODY and HUB_RETURN are prefixes, not keys: savePos stores four keys under each, such as
         * psylink_body_x and psylink_body_dim.
         */
        private const val BODY = "psylink_body"
        private const val HUB_RETURN = "psylink_hub_ret"

        /**
         * The only two STATE values that count as linked. IN_HUB is still linked, but canProject
         * requires plain LINKED on both ends.
         */
        private const val LINKED = "LINKED"
        private const val IN_HUB = "IN_HUB"
        /**
         * Shared by link requests (handleAccept) and hub invitations (handleHubAccept): a request
         * accepted 60,000 ms or less after its stamp is still valid.
         */
        private const val INVITE_MS = 60_000L
        private const val PENALTY_MS = 60_000L
        /**
         * A cooldown key separate from the power's own cooldown, which getCooldownDuration leaves
         * at zero.
         */
        private const val INVITE_CD_KEY = "psychic_link_invite"

        /**
         * Any other STATE value, including an absent key, counts as unlinked.
         */
        private fun isLinked(p: ServerPlayer): Boolean = p.persistentData.getString(STATE).let { it == LINKED || it == IN_HUB }

        /**
         * runCatching turns a missing or malformed stored id into null instead of throwing.
         */
        private fun partnerUUID(p: ServerPlayer): UUID? = runCatching { UUID.fromString(p.persistentData.getString(PARTNER)) }.getOrNull()

        /**
         * Null both when no partner id is stored and when the partner is offline, so callers
         * cannot tell these cases apart.
         */
        private fun getPartner(p: ServerPlayer): ServerPlayer? = partnerUUID(p)?.let { p.server.playerList.getPlayer(it) }

        /**
         * Example: a penalty ending 5,000 ms from now returns 5000; once that time has passed the
         * negative difference is clamped to 0.
         */
        private fun penaltyRemaining(p: ServerPlayer): Long =
            (p.persistentData.getLong(PENALTY) - System.currentTimeMillis()).coerceAtLeast(0L)

        /** Level of the link on this player, primary or secondary slot; null without the power. */
        private fun linkLevel(p: ServerPlayer): Int? {
            // The primary slot is checked first, so a player holding the link in both slots
            // reports the primary level.
            val data = CompoundVData.getCompoundVData(p)
            return when {
                data.assignedPower == PSYCHIC_LINK_RL -> data.powerLevel
                data.secondaryPower == PSYCHIC_LINK_RL -> data.secondaryPowerLevel
                else -> null
            }
        }

        /** XP for the slot that holds the link; the secondary one goes through its context. */
        private fun grantLinkXP(p: ServerPlayer, amount: Int) {
            val data = CompoundVData.getCompoundVData(p)
            // XP only goes to a slot that holds this power; a player with the link in neither slot
            // gets nothing.
            if (data.assignedPower == PSYCHIC_LINK_RL) CompoundVData.grantPowerXP(p, amount)
            else if (data.secondaryPower == PSYCHIC_LINK_RL) CompoundVData.withSecondaryPowerContext(p) { _, _ -> CompoundVData.grantPowerXP(p, amount) }
        }

        private fun play(p: ServerPlayer, sound: SoundEvent, pitch: Float = 1.0f) {
            // A null player argument means no one is excluded, so p hears the sound along with
            // others nearby.
            p.level().playSound(null, p.x, p.y, p.z, sound, SoundSource.PLAYERS, 1.0f, pitch)
        }

        /**
         * Clicking the text makes the client run the command as the player who clicked it.
         */
        private fun button(text: String, command: String): MutableComponent =
            Component.literal(text).withStyle { it.withClickEvent(ClickEvent(ClickEvent.Action.RUN_COMMAND, command)) }

        /**
         * Overwrites any position already saved under the same prefix, so only the most recent
         * save per prefix is kept.
         */
        private fun savePos(p: ServerPlayer, prefix: String) {
            val tag = p.persistentData
            tag.putDouble("${prefix}_x", p.x)
            tag.putDouble("${prefix}_y", p.y)
            tag.putDouble("${prefix}_z", p.z)
            tag.putString("${prefix}_dim", p.level().dimension().location().toString())
        }

        /**
         * Returns null when the stored dimension string does not parse or the server has no level
         * under that key.
         */
        private fun levelOf(p: ServerPlayer, dim: String): ServerLevel? =
            ResourceLocation.tryParse(dim)?.let { p.server.getLevel(ResourceKey.create(Registries.DIMENSION, it)) }

        /** Teleports back to a position saved by savePos (the overworld if its level is gone) and forgets it. */
        private fun teleportBack(p: ServerPlayer, prefix: String) {
            val tag = p.persistentData
            // Without a saved position this is a no-op, so leaveHub and clearLinkData can call it
            // without first checking.
            if (!tag.contains("${prefix}_x")) return
            val level = levelOf(p, tag.getString("${prefix}_dim")) ?: p.server.overworld()
            p.teleportTo(level, tag.getDouble("${prefix}_x"), tag.getDouble("${prefix}_y"), tag.getDouble("${prefix}_z"), p.yRot, p.xRot)
            // Clears the fall distance gathered before the teleport so it is not applied as fall
            // damage at the destination.
            p.fallDistance = 0f
            // Removing the keys makes a second call do nothing, which matters because
            // clearLinkData, handlePlayerLogin and leaveHub can each reach this.
            listOf("_x", "_y", "_z", "_dim").forEach { tag.remove(prefix + it) }
        }

        // ===== Invitations (/compoundv psylink accept|decline) =====

        fun handleAccept(player: ServerPlayer): Boolean {
            val tag = player.persistentData
            val inviterId = runCatching { UUID.fromString(tag.getString(INVITE_FROM)) }.getOrNull()
            // With no stored time, getLong gives 0, the difference is the whole epoch, and the
            // request counts as stale.
            val fresh = System.currentTimeMillis() - tag.getLong(INVITE_TIME) <= INVITE_MS
            // The request is consumed before any check, so a failed accept also uses it up and
            // cannot be retried.
            tag.remove(INVITE_FROM); tag.remove(INVITE_TIME)
            val inviter = inviterId?.let { player.server.playerList.getPlayer(it) }
            // An expired request is reported as absent, ahead of the online check for the inviter.
            if (inviterId == null || !fresh) {
                player.sendSystemMessage(Component.literal("§cYou have no pending psychic link request."))
                return false
            }
            if (inviter == null) {
                player.sendSystemMessage(Component.literal("§cThe player who asked is no longer online."))
                return false
            }
            // Checked on both ends at accept time, because either player may have linked with
            // someone else since the request was sent.
            if (isLinked(player) || isLinked(inviter)) {
                player.sendSystemMessage(Component.literal("§cOne of you is already linked."))
                return false
            }
            // Writes the same STATE and point-back PARTNER on both players. Later checks such as
            // partnerUUID(partner) != player.uuid rely on this symmetry.
            for ((a, b) in listOf(inviter to player, player to inviter)) {
                a.persistentData.putString(STATE, LINKED)
                a.persistentData.putString(PARTNER, b.uuid.toString())
            }
            // The partner gets the link as a secondary power unless it is already theirs.
            if (linkLevel(player) == null) CompoundVData.assignSecondaryPower(player, PSYCHIC_LINK_RL, 1)
            inviter.sendSystemMessage(Component.literal("§d✦ Psychic link established with §f${player.name.string}§d!"))
            player.sendSystemMessage(Component.literal("§d✦ Psychic link established with §f${inviter.name.string}§d! Use your secondary power to open the link menu."))
            play(inviter, SoundEvents.AMETHYST_BLOCK_CHIME); play(player, SoundEvents.AMETHYST_BLOCK_CHIME)
            // Only the inviter is rewarded, with 2 XP for forming the link.
            grantLinkXP(inviter, 2)
            return true
        }

        /**
         * Unlike handleAccept, this does not check freshness, so an expired request can still be
         * declined and the inviter told.
         */
        fun handleDecline(player: ServerPlayer): Boolean {
            val tag = player.persistentData
            val inviterId = runCatching { UUID.fromString(tag.getString(INVITE_FROM)) }.getOrNull()
            tag.remove(INVITE_FROM); tag.remove(INVITE_TIME)
            if (inviterId == null) {
                player.sendSystemMessage(Component.literal("§cYou have no pending psychic link request."))
                return false
            }
            player.sendSystemMessage(Component.literal("§7You declined the psychic link."))
            player.server.playerList.getPlayer(inviterId)
                ?.sendSystemMessage(Component.literal("§c${player.name.string} declined your psychic link."))
            return true
        }

        // ===== Menu choices (CPsychicLinkChoicePacket) =====

        fun handleChoice(player: ServerPlayer, choice: String) {
            if (!isLinked(player)) {
                player.sendSystemMessage(Component.literal("§cYou are not linked."))
                return
            }
            val partner = getPartner(player)
            when {
                // The hub option toggles: a player already IN_HUB leaves, and any other linked
                // player enters and invites the partner.
                choice == "HUB" -> if (player.persistentData.getString(STATE) == IN_HUB) leaveHub(player) else enterHub(player, partner, true)
                choice == "PROJECT" -> startProjection(player, partner)
                choice.startsWith("MSG:") -> {
                    // Example: "MSG:  hi  " becomes "hi". Text is cut to 200 characters, and blank
                    // text is dropped without a reply.
                    val text = choice.removePrefix("MSG:").trim().take(200)
                    if (text.isEmpty()) return
                    if (partner == null) {
                        player.sendSystemMessage(Component.literal("§cYour partner is offline."))
                        return
                    }
                    partner.sendSystemMessage(Component.literal("§d[Psychic Link] §f${player.name.string}: §7$text"))
                    player.sendSystemMessage(Component.literal("§d[Psychic Link] §7→ ${partner.name.string}: $text"))
                    play(partner, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5f)
                }
            }
        }

        // ===== Shared hub =====

        private fun enterHub(player: ServerPlayer, partner: ServerPlayer?, invitePartner: Boolean) {
            // Both the pocket world and a parseable partner id are required; the partner itself
            // may be offline.
            val world = PocketDimensionRegistry.getPocketWorld(player.server)
            val partnerId = partnerUUID(player)
            if (world == null || partnerId == null) {
                player.sendSystemMessage(Component.literal("§cThe psychic hub is not available!"))
                return
            }
            // A player whose link level cannot be found is treated as level 1 for hub size.
            val level = linkLevel(player) ?: 1
            val pairId = PsychicLinkManager.getPairId(player.uuid, partnerId)
            val center = PsychicLinkManager.getOrCreateHubPosition(pairId)
            // Built on first use and grown when a higher-level end enters.
            if (!PsychicLinkManager.isHubInitialized(pairId, level)) {
                val old = PsychicLinkManager.getHubLevel(pairId)
                if (old > 0) PsychicLinkManager.expandHub(world, center, old, level) else PsychicLinkManager.buildHub(world, center, level)
                PsychicLinkManager.markHubInitialized(pairId, level)
            }
            // The spawn point uses the pair's stored hub level after marking, not necessarily this
            // player's level.
            val spawn = PsychicLinkManager.getSpawnPos(center, PsychicLinkManager.getHubLevel(pairId))
            // Saved before the teleport, so the return point is where the player stood outside the
            // hub. Callers only reach this when the player is not already IN_HUB, so the saved
            // position is never a hub position.
            savePos(player, HUB_RETURN)
            player.teleportTo(world, spawn.x + 0.5, spawn.y.toDouble(), spawn.z + 0.5, player.yRot, player.xRot)
            player.persistentData.putString(STATE, IN_HUB)
            play(player, SoundEvents.ENDERMAN_TELEPORT, 0.8f)
            player.sendSystemMessage(Component.literal("§d✦ You entered your psychic hub. §7(Choose Psychic Hub again to leave)"))
            grantLinkXP(player, 1)

            // Only the menu path invites (invitePartner true). handleHubAccept passes false, so
            // accepting never sends an invitation back, and a partner already in the hub is not
            // invited.
            if (invitePartner && partner != null && partner.persistentData.getString(STATE) != IN_HUB) {
                partner.persistentData.putLong(HUB_INVITE_TIME, System.currentTimeMillis())
                partner.sendSystemMessage(
                    Component.literal("§d§l[PSYCHIC LINK] §f${player.name.string} §dinvites you to your psychic hub.\n")
                        .append(button("§a§l[ JOIN ]", "/compoundv psylink hub_accept"))
                        .append(Component.literal("   "))
                        .append(button("§c§l[ DECLINE ]", "/compoundv psylink hub_decline"))
                )
            }
        }

        /**
         * STATE is set to LINKED even when no return position was saved and teleportBack did
         * nothing.
         */
        private fun leaveHub(player: ServerPlayer) {
            teleportBack(player, HUB_RETURN)
            player.persistentData.putString(STATE, LINKED)
            play(player, SoundEvents.ENDERMAN_TELEPORT, 1.2f)
            player.sendSystemMessage(Component.literal("§d✦ You left the psychic hub."))
        }

        fun handleHubAccept(player: ServerPlayer): Boolean {
            val tag = player.persistentData
            // Valid only if the stamp exists and is at most INVITE_MS old. It is removed on the
            // next line whatever the outcome, so a failed attempt uses up the invitation.
            val invited = tag.contains(HUB_INVITE_TIME) && System.currentTimeMillis() - tag.getLong(HUB_INVITE_TIME) <= INVITE_MS
            tag.remove(HUB_INVITE_TIME)
            val partner = getPartner(player)
            if (!invited || !isLinked(player) || partner == null) {
                player.sendSystemMessage(Component.literal("§cNo pending hub invitation."))
                return false
            }
            // A player already in the hub or in an astral projection cannot join, because enterHub
            // would overwrite the saved return position.
            if (tag.getString(STATE) == IN_HUB || tag.getBoolean(PROJ)) {
                player.sendSystemMessage(Component.literal("§cYou can't join the hub right now."))
                return false
            }
            enterHub(player, partner, false)
            partner.sendSystemMessage(Component.literal("§d✦ ${player.name.string} joined the psychic hub."))
            return true
        }

        /**
         * Only the existence of the stamp is checked, not its age, so an expired invitation can
         * still be declined.
         */
        fun handleHubDecline(player: ServerPlayer): Boolean {
            val tag = player.persistentData
            if (!tag.contains(HUB_INVITE_TIME)) {
                player.sendSystemMessage(Component.literal("§cNo pending hub invitation."))
                return false
            }
            tag.remove(HUB_INVITE_TIME)
            player.sendSystemMessage(Component.literal("§7You declined the hub invitation."))
            getPartner(player)?.sendSystemMessage(Component.literal("§7${player.name.string} declined the hub invitation."))
            return true
        }

        // ===== Astral projection =====

        /** Null when not projecting; otherwise the link level the projection started with. */
        fun getProjectionLevel(player: ServerPlayer): Int? =
            if (player.persistentData.getBoolean(PROJ)) player.persistentData.getInt(PROJ_LEVEL) else null

        /**
         * Both ends must be plain LINKED (not IN_HUB) and neither may be projecting. Only the
         * projecting player's own recovery penalty is checked.
         */
        private fun canProject(player: ServerPlayer, partner: ServerPlayer?): Boolean =
            partner != null && player.persistentData.getString(STATE) == LINKED && partner.persistentData.getString(STATE) == LINKED &&
                !player.persistentData.getBoolean(PROJ) && !partner.persistentData.getBoolean(PROJ) && penaltyRemaining(player) == 0L

        private fun startProjection(player: ServerPlayer, partner: ServerPlayer?) {
            if (partner == null || !canProject(player, partner)) {
                // The penalty message wins when a penalty is running; every other failure gets the
                // generic reply.
                val wait = penaltyRemaining(player)
                player.sendSystemMessage(Component.literal(
                    if (wait > 0) "§cYour mind is still recovering (${wait / 1000}s)." else "§cYou can't project to your partner right now."
                ))
                return
            }
            val level = linkLevel(player) ?: 1
            val bodyLevel = player.serverLevel()

            // The body stays behind as a motionless clone; damage to it is passed to the player.
            val body = PlayerCloneEntity(bodyLevel, player.uuid, true)
            body.moveTo(player.x, player.y, player.z, player.yRot, player.xRot)
            // Each equipment slot is copied, so the clone displays the gear while the player keeps
            // the original stacks.
            EquipmentSlot.values().forEach { body.setItemSlot(it, player.getItemBySlot(it).copy()) }
            body.setNoAi(true)
            // Clamped so a player with more health than the clone's maximum does not push the
            // clone above it.
            body.health = player.health.coerceAtMost(body.maxHealth)
            // Tags the clone with a marker and its owner's UUID in the clone's own persistentData.
            body.persistentData.putBoolean("is_astral_clone", true)
            body.persistentData.putString("owner_uuid", player.uuid.toString())
            // The clone is added at the player's current position before the player moves, so the
            // body appears exactly where the player stood.
            bodyLevel.addFreshEntity(body)

            val tag = player.persistentData
            // Records the pre-teleport position and dimension; returnFromProjection uses BODY_dim
            // to find the clone's level and teleportBack uses the whole record to put the player
            // back.
            savePos(player, BODY)
            tag.putString(BODY_UUID, body.uuid.toString())
            tag.putBoolean(PROJ, true)
            tag.putInt(PROJ_LEVEL, level)
            tag.putInt(PROJ_TICKS, 0)

            bodyLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, player.x, player.y + 1, player.z, 40, 0.4, 0.8, 0.4, 0.05)
            // The player is moved onto the partner's exact coordinates, in the partner's level.
            player.teleportTo(partner.serverLevel(), partner.x, partner.y, partner.z, player.yRot, player.xRot)
            // Only the partner may see the projection.
            player.server.playerList.players.filter { it != player && it != partner }.forEach { hideProjectedPlayerFrom(player, it) }
            play(player, SoundEvents.ILLUSIONER_MIRROR_MOVE)

            // A null maximum means unlimited. Otherwise, for example, 600 ticks is shown as "30s".
            val max = PsychicLinkManager.getMaxDurationTicks(level)
            val limit = if (max == null) "no time limit" else "${max / 20}s"
            player.sendSystemMessage(Component.literal("§d✦ Your mind travels to ${partner.name.string} §7($limit, activate again to return)"))
            // Sends this message only for link levels below 4.
            if (level < 4) player.sendSystemMessage(Component.literal("§7Your astral form can't break, hit or use anything below level 4."))
            partner.sendSystemMessage(Component.literal("§d✦ ${player.name.string}'s astral form is with you."))
            grantLinkXP(player, 1)
        }

        /**
         * Ends the projection: the body clone goes away and the player is put back where it stood.
         * [destroyed] (death of the astral form or of the body) adds the recovery penalty.
         */
        fun returnFromProjection(player: ServerPlayer, destroyed: Boolean) {
            val tag = player.persistentData
            // Returning when PROJ is already false makes repeated calls harmless, for example when
            // clearLinkData and handlePlayerLogin both try.
            if (!tag.getBoolean(PROJ)) return
            // PROJ is cleared before anything else so nested paths reaching this again stop at the
            // guard.
            tag.putBoolean(PROJ, false)
            val bodyId = runCatching { UUID.fromString(tag.getString(BODY_UUID)) }.getOrNull()
            // Must run before teleportBack, which deletes the BODY_dim key that locates the
            // clone's level. A missing level or clone just skips the discard.
            if (bodyId != null) levelOf(player, tag.getString("${BODY}_dim"))?.getEntity(bodyId)?.discard()
            teleportBack(player, BODY)
            val partner = getPartner(player)
            // Runs after teleportBack, so only players in the level the player returned to are
            // re-sent the add-entity packet; the partner is skipped.
            player.serverLevel().players().filter { it != player && it != partner }.forEach { showProjectedPlayerTo(player, it) }
            // PROJ_LEVEL, PROJ_TICKS and BODY_UUID are removed here, after the teleport and the
            // clone discard have used them.
            listOf(PROJ_LEVEL, PROJ_TICKS, BODY_UUID).forEach { tag.remove(it) }
            play(player, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.3f)
            if (destroyed) {
                // Example: returning destroyed at time T blocks canProject and canActivateCustom
                // until T + 60,000 ms.
                tag.putLong(PENALTY, System.currentTimeMillis() + PENALTY_MS)
                player.sendSystemMessage(Component.literal("§cYour astral form was destroyed! Your mind needs ${PENALTY_MS / 1000}s to recover."))
            } else {
                player.sendSystemMessage(Component.literal("§d✦ You return to your body."))
            }
            partner?.sendSystemMessage(Component.literal("§7${player.name.string}'s astral form fades away."))
        }

        fun hideProjectedPlayerFrom(target: ServerPlayer, observer: ServerPlayer) {
            // Only the observer's client drops the entity; the server still tracks it.
            // showProjectedPlayerTo undoes this by re-sending the add packet.
            observer.connection.send(ClientboundRemoveEntitiesPacket(target.id))
        }

        private fun showProjectedPlayerTo(target: ServerPlayer, observer: ServerPlayer) {
            observer.connection.send(target.createAddEntityPacket())
        }

        // ===== Player lifecycle (OtherPlayerEvents) =====

        fun handlePlayerLogin(player: ServerPlayer) {
            val tag = player.persistentData
            // Pending link and hub invitations do not survive a relog.
            tag.remove(INVITE_FROM); tag.remove(INVITE_TIME); tag.remove(HUB_INVITE_TIME)
            // A player who logs in with PROJ still set is brought back to the body without a
            // penalty.
            if (tag.getBoolean(PROJ)) returnFromProjection(player, false)
            // The player is taken back to the saved hub return position and set to plain LINKED.
            if (tag.getString(STATE) == IN_HUB) {
                teleportBack(player, HUB_RETURN)
                tag.putString(STATE, LINKED)
            }
            if (!isLinked(player)) return
            // If the partner is offline, the link is kept as is and checked again on a later
            // login.
            val partner = getPartner(player) ?: return
            // The partner has moved on (the link was cleared while this player was away).
            if (partnerUUID(partner) != player.uuid || !isLinked(partner)) {
                clearLinkData(player)
                if (CompoundVData.getCompoundVData(player).secondaryPower == PSYCHIC_LINK_RL) removeSecondaryFromPartner(player)
                player.sendSystemMessage(Component.literal("§7Your psychic link has faded."))
                return
            }
            player.sendSystemMessage(Component.literal("§d✦ Your psychic partner ${partner.name.string} is online."))
            partner.sendSystemMessage(Component.literal("§d✦ ${player.name.string} reconnected to the psychic link."))
        }

        fun handlePlayerLogout(player: ServerPlayer) {
            // A projection is ended before the partner checks, so the body clone is discarded
            // while the player is still online.
            if (player.persistentData.getBoolean(PROJ)) returnFromProjection(player, false)
            val partner = getPartner(player) ?: return
            // Nothing more happens if the partner's own link points to someone else.
            if (partnerUUID(partner) != player.uuid) return
            // A partner projected onto this player is pulled back without a penalty, since the
            // target is leaving.
            if (partner.persistentData.getBoolean(PROJ)) returnFromProjection(partner, false)
            partner.sendSystemMessage(Component.literal("§7Your psychic partner ${player.name.string} disconnected."))
        }

        fun handlePlayerDeath(player: ServerPlayer) {
            val tag = player.persistentData
            tag.remove(INVITE_FROM); tag.remove(INVITE_TIME); tag.remove(HUB_INVITE_TIME)
            // The hub state and its return position are discarded instead of teleporting back; the
            // dead player is left where death placed them.
            if (tag.getString(STATE) == IN_HUB) {
                tag.putString(STATE, LINKED)
                listOf("_x", "_y", "_z", "_dim").forEach { tag.remove(HUB_RETURN + it) }
            }
            val partner = getPartner(player) ?: return
            if (partnerUUID(partner) != player.uuid) return
            // As on logout, a partner projected onto the dead player returns without a penalty.
            if (partner.persistentData.getBoolean(PROJ)) returnFromProjection(partner, false)
            partner.sendSystemMessage(Component.literal("§cYour psychic partner ${player.name.string} has died."))
        }

        // ===== Ending the link =====

        /**
         * Ends the link for both: projections and hub visits end, the shared hub is torn down and the
         * end that got the link as a secondary power loses it. [voluntary] (/psylink break) puts the
         * recovery penalty on the player who broke it.
         */
        fun breakLink(player: ServerPlayer, partner: ServerPlayer, voluntary: Boolean) {
            val pairId = PsychicLinkManager.getPairId(player.uuid, partner.uuid)
            // Both sides are cleared first, which teleports each one out of a projection or the
            // hub, so no one is inside when the hub is destroyed.
            clearLinkData(player)
            clearLinkData(partner)
            PocketDimensionRegistry.getPocketWorld(player.server)?.let { PsychicLinkManager.destroyHubForPair(it, pairId) }
            for (p in listOf(player, partner)) {
                // Runs after clearLinkData, so when the removal hook reaches this power's
                // onPowerRemoved, the player is already unlinked and it returns without recursing
                // into breakLink. A player holding the link as a primary power keeps it.
                if (CompoundVData.getCompoundVData(p).secondaryPower == PSYCHIC_LINK_RL) removeSecondaryFromPartner(p)
                play(p, SoundEvents.BEACON_DEACTIVATE)
            }
            if (voluntary) {
                // Only the player who broke the link gets the recovery penalty, and only when
                // voluntary.
                player.persistentData.putLong(PENALTY, System.currentTimeMillis() + PENALTY_MS)
                player.sendSystemMessage(Component.literal("§cYou broke the psychic link with ${partner.name.string}."))
                partner.sendSystemMessage(Component.literal("§c${player.name.string} broke your psychic link."))
            } else {
                player.sendSystemMessage(Component.literal("§cYour psychic link with ${partner.name.string} was severed."))
                partner.sendSystemMessage(Component.literal("§cYour psychic link with ${player.name.string} was severed."))
            }
        }

        /** Forgets this player's side of the link, bringing it back from a projection or the hub first. */
        fun clearLinkData(player: ServerPlayer) {
            val tag = player.persistentData
            // The projection is ended first; its return then runs while STATE is still set, so a
            // later hub check still applies.
            if (tag.getBoolean(PROJ)) returnFromProjection(player, false)
            // STATE is removed on the next line without passing through leaveHub, so the hub exit
            // is done here directly.
            if (tag.getString(STATE) == IN_HUB) teleportBack(player, HUB_RETURN)
            // PENALTY is not in this list, so a running recovery penalty survives clearing the
            // link.
            listOf(STATE, PARTNER, PROJ, INVITE_FROM, INVITE_TIME, HUB_INVITE_TIME).forEach { tag.remove(it) }
        }

        /**
         * Removes the player's secondary power (the link a partner was given, or any secondary when
         * an operator removes it), including the stored innate copy so it does not come back.
         */
        fun removeSecondaryFromPartner(player: ServerPlayer) {
            // Does nothing for a player without a secondary power.
            if (CompoundVData.getCompoundVData(player).secondaryPower == null) return
            // The power's removal hook runs inside the secondary context before any field is
            // reset.
            CompoundVData.withSecondaryPowerContext(player) { power, _ -> power.onPowerRemoved(player) }
            // The data is fetched again after the hook, so the reset is applied to whatever state
            // the hook left behind.
            val data = CompoundVData.getCompoundVData(player)
            data.secondaryPower = null
            data.secondaryPowerLevel = 1
            data.secondaryPowerXP = 0
            data.secondaryPowerData = CompoundTag()
            data.secondaryInnatePower = null
            data.secondaryInnateLevel = 1
            data.secondaryInnateXP = 0
            data.secondaryInnateData = CompoundTag()
            // The data is stored back before the sync packet is built from the player, so the
            // client receives the cleared slots.
            CompoundVData.setCompoundVData(player, data)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        }
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(
        hunger = when (level) { 1, 2 -> 3; 3, 4 -> 2; 5 -> 1; else -> 3 }
    )

    /**
     * No shared cooldown: it would also block the menu of a linked player. Link requests keep their
     * own cooldown under INVITE_CD_KEY (getInviteCooldown).
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0L

    /**
     * Drops 10 seconds per level, from 60 s at level 1 to 20 s at level 5; unknown levels use 60
     * s.
     */
    private fun getInviteCooldown(level: Int): Long = when (level) {
        1 -> 60_000L
        2 -> 50_000L
        3 -> 40_000L
        4 -> 30_000L
        5 -> 20_000L
        else -> 60_000L
    }

    /**
     * Reach, in blocks, of the look ray used by getLookTarget to find a target player.
     */
    private fun getRange(level: Int): Double = when (level) {
        1 -> 8.0; 2 -> 12.0; 3 -> 16.0; 4 -> 24.0; 5 -> 32.0; else -> 8.0
    }

    /**
     * Linked players open the menu (free, no cooldown); a projected player returns to the body.
     * Everyone else goes through the normal activation, which sends a link request.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // Checked before isLinked, because a projecting player is also linked and would otherwise
        // reopen the menu instead of returning.
        if (player.persistentData.getBoolean(PROJ)) {
            returnFromProjection(player, false)
            return true
        }
        if (isLinked(player)) {
            // The packet carries whether canProject currently allows projection for this pair.
            SPsychicLinkMenuPacket(canProject(player, getPartner(player))).messagePlayer(player)
            return true
        }
        return super.onActivate(player, level)
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        // Checked in this order: recovery penalty, invite cooldown, a player in sight, that player
        // already linked, then their secondary slot.
        val wait = penaltyRemaining(player)
        if (wait > 0) return PowerActivationResult.Failure(Component.literal("§cYour mind is still recovering (${wait / 1000}s)."))
        if (isOnCooldown(player, INVITE_CD_KEY)) {
            return PowerActivationResult.Failure(Component.literal("Cooldown: ${getRemainingCooldown(player, INVITE_CD_KEY) / 1000}s"))
        }
        val target = getLookTarget(player, getRange(level))
            ?: return PowerActivationResult.Failure(Component.literal("§cNo player in sight."))
        if (isLinked(target)) return PowerActivationResult.Failure(Component.literal("§c${target.name.string} is already linked."))
        val data = CompoundVData.getCompoundVData(target)
        // A target whose primary power is this link passes even with another secondary, because
        // handleAccept gives no secondary to a player who already holds the link.
        if (data.assignedPower != PSYCHIC_LINK_RL && data.secondaryPower != null) {
            return PowerActivationResult.Failure(Component.literal("§c${target.name.string} already has a secondary power."))
        }
        return PowerActivationResult.Success
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // The target is looked up again rather than reused, so a target who has moved out of sight
        // since the check makes this return false.
        val target = getLookTarget(player, getRange(level)) ?: return false
        // Overwrites any earlier request on the target, so each player has at most one pending
        // link request, from the latest sender.
        target.persistentData.putString(INVITE_FROM, player.uuid.toString())
        target.persistentData.putLong(INVITE_TIME, System.currentTimeMillis())
        target.sendSystemMessage(
            Component.literal("§d§l[PSYCHIC LINK] §f${player.name.string} §dwants to link minds with you.\n")
                .append(button("§a§l[ ACCEPT ]", "/compoundv psylink accept"))
                .append(Component.literal("   "))
                .append(button("§c§l[ DECLINE ]", "/compoundv psylink decline"))
        )
        target.sendSystemMessage(Component.literal("§7(The request expires in ${INVITE_MS / 1000}s)"))
        player.sendSystemMessage(Component.literal("§d✦ Link request sent to ${target.name.string}."))
        play(target, SoundEvents.AMETHYST_BLOCK_RESONATE)
        // The invite cooldown starts only after a request has been sent.
        setCooldown(player, INVITE_CD_KEY, getInviteCooldown(level))
        return true
    }

    /**
     * Counts projection time; ends it when the level's limit (PsychicLinkManager) runs out.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        val tag = player.persistentData
        if (!tag.getBoolean(PROJ)) return
        // One count per call. Example with a limit of 600: the warning fires at 400, since 600 -
        // 400 = 200, and the return happens at 600.
        val ticks = tag.getInt(PROJ_TICKS) + 1
        tag.putInt(PROJ_TICKS, ticks)
        // Uses the level stored when the projection began, not the level passed to tick.
        val max = PsychicLinkManager.getMaxDurationTicks(tag.getInt(PROJ_LEVEL))
        if (max != null) {
            if (ticks >= max) {
                returnFromProjection(player, false)
                return
            }
            if (max - ticks == 200L) player.sendSystemMessage(Component.literal("§eAstral projection ending in 10 seconds!"))
        }
        // Grants 1 XP each time the counter reaches a multiple of 20; this branch still runs when
        // there is no time limit.
        if (ticks % 20 == 0) grantXP(player, 1)
    }

    /** Losing the power ends the link. */
    override fun onPowerRemoved(player: ServerPlayer) {
        // Unlinked players are skipped; this early return also stops the loop when breakLink's
        // secondary removal calls back in.
        if (!isLinked(player)) return
        val partner = getPartner(player)
        // With the partner offline, only this side is cleared; the partner's stale data is dropped
        // at their next login, when their partner no longer points back.
        if (partner != null) breakLink(player, partner, false) else clearLinkData(player)
    }

    private fun getLookTarget(player: ServerPlayer, range: Double): ServerPlayer? {
        // The ray runs from the eyes along the look direction for range blocks, inside the path
        // box widened by 1.5 blocks.
        val start = player.eyePosition
        val end = start.add(player.lookAngle.scale(range))
        val box = player.boundingBox.expandTowards(player.lookAngle.scale(range)).inflate(1.5)
        // Only other living players qualify, and range * range is the maximum squared distance.
        // The closest qualifying hit along the ray is returned.
        val hit = ProjectileUtil.getEntityHitResult(player, start, end, box, { it is ServerPlayer && it != player && it.isAlive }, range * range)
        return hit?.entity as? ServerPlayer
    }
}
