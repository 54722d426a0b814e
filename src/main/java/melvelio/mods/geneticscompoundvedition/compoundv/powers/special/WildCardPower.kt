/*
 * Runs a two-step borrowed-power ability: activation opens a choice on the client, and a later
 * call applies the pick. openSelection stores a pending flag and the offered ids in the player's
 * powerData, then sends the ids in OpenWildCardPacket. When the choice returns, handleSelection
 * checks it against the stored ids and clears both keys. It then grants XP, swaps the primary
 * power for the borrowed one with a tick-based expiry, and only then starts the cooldown. A
 * matching handler does the same for a secondary power, using secondaryPowerData instead.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.OpenWildCardPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource

/**
 * Wild Card - Special Power
 *
 * Presents a random selection of powers (no cost). Player picks one to borrow.
 * The borrowed power lasts for a limited duration (scaling with level).
 */
class WildCardPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("wild_card")

    override val displayName: MutableComponent = Component.literal("Wild Card")

    override val description: List<MutableComponent> = listOf(
        Component.literal("Pick one random power from a short list"),
        Component.literal("The chosen power lasts a limited time")
    )

    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/wild_card.png")

    override val category: PowerCategory = PowerCategory.SPECIAL

    override val tier: PowerTier = PowerTier.C

    override val maxLevel: Int = 5

    /**
     * Levels 1 and 2 both need 15 XP. Level 5 and any unlisted level, such as 0, fall to the else
     * branch and need 100.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 15
        2 -> 15
        3 -> 30
        4 -> 40
        else -> 100
    }

    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost.FREE
    }

    /**
     * The duration shrinks as level rises, from 900000 at level 1 to 300000 at level 5. Any other
     * level, such as 0 or 6, gets 600000.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 900000L
            2 -> 720000L
            3 -> 600000L
            4 -> 480000L
            5 -> 300000L
            else -> 600000L
        }
    }

    /**
     * No cooldown is set here; it starts in handleSelection. Any non-success result is cast to
     * Failure, so canActivate must return only those two kinds.
     */
    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        val result = canActivate(player, level)
        if (result.isSuccess) {
            return openSelection(player, level)
        }
        player.sendSystemMessage((result as PowerActivationResult.Failure).reason)
        return false
    }

    /**
     * Blocks a second activation while a choice is pending, so the stored option list can't be
     * replaced before it is used. Also refuses while a borrowed power is still active.
     */
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        val data = CompoundVData.getCompoundVData(player)
        if (data.powerData.getBoolean(PENDING_KEY)) {
            return PowerActivationResult.Failure(Component.literal("Choice already pending."))
        }
        if (data.temporaryPower != null) {
            return PowerActivationResult.Failure(Component.literal("Temporary power already active."))
        }
        return PowerActivationResult.Success
    }

    /**
     * Returns whatever openSelection returns, so an empty power pool counts as a failed
     * activation.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Cooldown starts once the selection is handled, not during the selection stage
        return openSelection(player, level)
    }

    // Applies the choice: starts the temporary borrowed power
    fun handleSelection(player: ServerPlayer, selectedId: ResourceLocation?) {
        val data = CompoundVData.getCompoundVData(player)
        // A selection that arrives with no pending choice, such as a duplicate, is ignored and
        // changes nothing.
        if (!data.powerData.getBoolean(PENDING_KEY)) return
        // The offered ids must be read before the next two lines remove them, or every selection
        // would look invalid.
        val options = getOptionIds(player)
        data.powerData.remove(PENDING_KEY)
        data.powerData.remove(OPTIONS_KEY)
        // A null id means the player cancelled. Both a cancel and an id that wasn't offered end
        // the choice and still start the full cooldown.
        if (selectedId == null || !options.contains(selectedId)) {
            // No valid selection: start cooldown and sync
            CompoundVData.setCompoundVData(player, data)
            setCooldown(player, id.path + "_activate", getCooldownDuration(player, data.powerLevel))
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            return
        }
        // If a temporary power is already active, nothing is applied
        if (data.temporaryPower != null) {
            CompoundVData.setCompoundVData(player, data)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            return
        }

        // Activate selection and grant XP for the use
        CompoundVData.setCompoundVData(player, data)
        val xpGain = getXPGain(PowerUsageContext.activate(player))
        grantXP(player, xpGain)
        val dataAfterXp = CompoundVData.getCompoundVData(player)
        // Duration per level of the main power
        val duration = getDurationSeconds(dataAfterXp.powerLevel)
        // Clamp selected power level to 1..5
        val scaledLevel = dataAfterXp.powerLevel.coerceIn(1, 5)
        // Apply borrowed power with clamped power level
        applyTemporaryPower(player, selectedId, scaledLevel, duration)
        // Extra sound
        player.level().playSound(
            null, player.x, player.y, player.z,
            ModSounds.INVISIBILITY.get(),
            SoundSource.PLAYERS, 1.0f, 1.0f
        )
        // now start cooldown after selection
        setCooldown(player, id.path + "_activate", getCooldownDuration(player, dataAfterXp.powerLevel))
        // increase usage count on the main power
        val updated = CompoundVData.getCompoundVData(player)
        updated.totalUsageCount++
        updated.lastActivationTime = System.currentTimeMillis()
        CompoundVData.setCompoundVData(player, updated)
        maybeSendPowerInfoAfterUses(player)
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    /**
     * Each option is stored as its id string, so the server can later check a returned pick
     * against exactly what was offered.
     */
    private fun openSelection(player: ServerPlayer, level: Int): Boolean {
        val options = buildOptions(level)
        if (options.isEmpty()) {
            player.sendSystemMessage(Component.literal("No powers available."))
            return false
        }
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.putBoolean(PENDING_KEY, true)
        val list = ListTag()
        options.forEach { list.add(StringTag.valueOf(it.id.toString())) }
        data.powerData.put(OPTIONS_KEY, list)
        CompoundVData.setCompoundVData(player, data)

        OpenWildCardPacket(options.map { it.id }).messagePlayer(player)
        return true
    }

    private fun buildOptions(level: Int): List<CompoundVPower> {
        // The count grows with level: 2 options at levels 1–2, 3 at levels 3–4, and 4 at level 5.
        // Any other level gets 2.
        val count = when (level) {
            1 -> 2
            2 -> 2
            3 -> 3
            4 -> 3
            5 -> 4
            else -> 2
        }
        // Wild Card itself and the power with path "copy" are never offered.
        val blacklist = setOf(OtherUtil.modResource("wild_card"), OtherUtil.modResource("copy"))
        val pool = PowerRegistry.getAllPowers().filter { it.id !in blacklist }
        if (pool.isEmpty()) return emptyList()
        // The registry list is shuffled on each call and the first few are taken. With only 3
        // eligible powers at level 5, the player sees 3 options, not 4.
        return pool.shuffled().take(count.coerceAtMost(pool.size))
    }


    /**
     * Levels outside 1–5 fall back to 180 seconds.
     */
    private fun getDurationSeconds(level: Int): Int = when (level) {
        1 -> 120
        2 -> 180
        3 -> 240
        4 -> 300
        5 -> 480
        else -> 180
    }

    private fun applyTemporaryPower(player: ServerPlayer, powerId: ResourceLocation, level: Int, durationSeconds: Int) {
        val data = CompoundVData.getCompoundVData(player)
        // Backup current types only if not already borrowed
        if (data.temporaryPower == null) {
            data.temporaryPreviousPower = data.assignedPower
            data.temporaryPreviousLevel = data.powerLevel
            data.temporaryPreviousXP = data.powerXP
            // Store deep copy so nested changes won't leak to backup
            data.temporaryPreviousPowerData = data.powerData.copy()
        }

        data.temporaryPower = powerId
        // Expiry is in game ticks at 20 per second. For example, 120 seconds at gameTime 1000
        // gives an expiry of 3400.
        data.temporaryPowerExpiresAt = player.level().gameTime + durationSeconds.toLong() * 20L
        // Mark temporary label for UI detection
        data.powerData.putString("_temporary_label", "Wild Card"
        )
        // Saved before assignPower so the backup and expiry are already stored when the primary
        // power is replaced at the given level.
        CompoundVData.setCompoundVData(player, data)
        // Replace primary with borrowed power to drive behavior/logic; timer on primary
        CompoundVData.assignPower(player, powerId, level)
    }

    // For SECONDARY context: borrow the chosen power as the secondary power until duration ends
    private fun applySecondaryTemporaryPower(player: ServerPlayer, powerId: ResourceLocation, level: Int, durationSeconds: Int) {
        // The backup here is unconditional. The caller runs it only after checking that
        // temporaryPower is null.
        val data = CompoundVData.getCompoundVData(player)
        // Backup current secondary only
        data.temporaryPreviousPower = data.secondaryPower
        data.temporaryPreviousLevel = data.secondaryPowerLevel
        data.temporaryPreviousXP = data.secondaryPowerXP
        data.temporaryPreviousPowerData = data.secondaryPowerData.copy()

        data.temporaryPower = powerId
        data.temporaryPowerExpiresAt = player.level().gameTime + durationSeconds.toLong() * 20L
        // Marks that the borrowed power sits in the secondary slot rather than the primary one.
        data.isSecondaryTemporary = true
        // Apply borrowed as secondary
        data.secondaryPower = powerId
        data.secondaryPowerLevel = level
        // The borrowed secondary starts with 0 XP and a fresh tag holding only the label, so the
        // old secondary data survives only in the backup.
        data.secondaryPowerXP = 0
        data.secondaryPowerData = CompoundTag()
        data.secondaryPowerData.putString("_temporary_label", "Wild Card")
        CompoundVData.setCompoundVData(player, data)
        // Behavior/UI for secondary rely on secondaryPower fields above.
    }

    /**
     * Starts the activation cooldown (identical to the one used after selection).
     */
    fun startActivationCooldown(player: ServerPlayer, level: Int) {
        // Uses the same key as both selection handlers, so all three share one cooldown.
        setCooldown(player, id.path + "_activate", getCooldownDuration(player, level))
    }

    /**
     * Selection handler for SECONDARY context. Clears selection state and applies temporary secondary if applicable.
     */
    fun handleSelectionFromSecondaryContext(player: ServerPlayer, selectedId: ResourceLocation?) {
        val data = CompoundVData.getCompoundVData(player)
        // The pending flag and options are read from secondaryPowerData here, not from powerData
        // as in handleSelection.
        if (!data.secondaryPowerData.getBoolean(PENDING_KEY)) return
        // Type 8 is the NBT string tag id, so only a list of strings is read. Entries that fail to
        // parse are dropped.
        val list = data.secondaryPowerData.getList(OPTIONS_KEY, 8)
        val options = (0 until list.size).mapNotNull { ResourceLocation.tryParse(list.getString(it)) }
        // clear selection
        data.secondaryPowerData.remove(PENDING_KEY)
        data.secondaryPowerData.remove(OPTIONS_KEY)
        // A cancel or an unoffered id starts the cooldown at the secondary power's level.
        if (selectedId == null || !options.contains(selectedId)) {
            // cancel: clear pending, start cooldown, sync
            CompoundVData.setCompoundVData(player, data)
            setCooldown(player, id.path + "_activate", getCooldownDuration(player, data.secondaryPowerLevel))
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            return
        }
        // If a temporary power is already active, just sync
        if (data.temporaryPower != null) {
            CompoundVData.setCompoundVData(player, data)
            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
            return
        }
        // Apply temporary secondary using the secondary swapper; duration per level
        CompoundVData.setCompoundVData(player, data)
        // The secondary power's level sets both the duration and the borrowed level, which is
        // clamped to 1–5. Unlike handleSelection, this path grants no XP and starts no cooldown
        // after applying.
        val secLevel = data.secondaryPowerLevel
        val duration = getDurationSeconds(secLevel)
        applySecondaryTemporaryPower(player, selectedId, secLevel.coerceIn(1,5), duration)
        // Sound
        player.level().playSound(
            null, player.x, player.y, player.z,
            ModSounds.INVISIBILITY.get(),
            SoundSource.PLAYERS, 1.0f, 1.0f
        )
        // Count the usage
        val updated = CompoundVData.getCompoundVData(player)
        updated.totalUsageCount++
        updated.lastActivationTime = System.currentTimeMillis()
        CompoundVData.setCompoundVData(player, updated)
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    /**
     * Malformed stored strings are skipped by mapNotNull, so a corrupted entry can never match a
     * selection.
     */
    private fun getOptionIds(player: ServerPlayer): List<ResourceLocation> {
        val data = CompoundVData.getCompoundVData(player)
        val list = data.powerData.getList(OPTIONS_KEY, 8)
        return (0 until list.size).mapNotNull { ResourceLocation.tryParse(list.getString(it)) }
    }

    /**
     * Both keys are kept in the player's own power data tag, next to that power's other entries.
     */
    companion object {
        private const val PENDING_KEY = "_wildcard_pending"
        private const val OPTIONS_KEY = "_wildcard_options"
    }
}
