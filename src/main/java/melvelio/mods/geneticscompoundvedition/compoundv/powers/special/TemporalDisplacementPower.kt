/*
 * Makes nearby entities vanish from time for a level-dependent span, then brings them back. On
 * activation it freezes each chosen entity and hides any that were visible. It records both UUID
 * lists and an end tick in the caster's power data, and tells every client which entities are
 * hidden. Two delayed tasks then play the closing sound and undo everything. The restore step
 * reads the UUIDs back through loadIds and wipes them with clearIds, so storeIds must run before
 * those tasks fire.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTemporalHiddenEntitiesPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player

class TemporalDisplacementPower : ActivatedPower() {

    /**
     * Power-data keys shared by activation and the restore task; clearIds removes all four once
     * the effect ends.
     */
    companion object {
        private const val ENTITIES_KEY = "_temporal_entities"
        private const val VISIBLE_KEY = "_temporal_visible"
        private const val TIMER_KEY = "_temporal_displacement_until_tick"
        private const val PARTICLE_SUPPRESS_KEY = "_temporal_particle_suppress_until"
    }

    override val id: ResourceLocation = OtherUtil.modResource("temporal_displacement")
    override val displayName: MutableComponent = Component.m_237113_("Temporal Displacement")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Temporarily removes entities from time in a radius"),
        Component.m_237113_("Entities return after a short delay")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/temporal_displacement.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.S
    override val maxLevel = 5

    override fun getCost(player: ServerPlayer, level: Int) = PowerCost(6)

    /**
     * Cooldown shrinks as level rises. A level outside 1..5 falls back to the level-2 value,
     * 480000.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 600000L
        2 -> 480000L
        3 -> 360000L
        4 -> 300000L
        5 -> 240000L
        else -> 480000L
    }

    /**
     * Returns false only when the caster is not in a ServerLevel or nothing else is in range. It
     * returns true even if every candidate is skipped, for example only players while not
     * sneaking; then nothing is frozen, no hide packet goes out, and the timer and restore task
     * are still set up.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return false
        val radius = getRadius(level)
        val durationTicks = getDurationTicks(level)
        // Other players are only affected while the caster is sneaking
        val includePlayers = player.m_6047_()

        // The caster's bounding box is grown by the radius on every axis, so the search area is a
        // box rather than a sphere. The predicate keeps the caster out.
        val entities = serverLevel.m_6249_(player, player.m_20191_().m_82400_(radius)) { it != player }
        if (entities.isEmpty()) {
            player.m_213846_(Component.m_237113_("No entities in range."))
            return false
        }

        val frozen = mutableListOf<UUID>()
        val madeInvisible = mutableListOf<UUID>()
        serverLevel.m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            ModSounds.TEMPORAL_SHIFT_ON.get(),
            SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        entities.forEach { entity ->
            if (entity is Player && !includePlayers) return@forEach
            // Entities already flagged by this check are skipped before being recorded, so they
            // are never frozen or restored.
            if (entity.m_213877_()) return@forEach
            frozen.add(entity.m_20148_())
            // Only entities hidden here are made visible again afterwards
            if (!entity.m_20145_()) {
                entity.m_6842_(true)
                madeInvisible.add(entity.m_20148_())
            }
            serverLevel.m_8767_(
                ParticleTypes.f_123759_,
                entity.m_20185_(),
                entity.m_20186_() + entity.m_20206_() * 0.5,
                entity.m_20189_(),
                12,
                0.2,
                0.2,
                0.2,
                0.02
            )
            // Freezes with the caster as owner; the restore task unfreezes each entity through the
            // same manager by UUID.
            TimeStopManager.freezeEntity(player, entity, true)
        }

        // Both lists are written before the delayed tasks are scheduled, because the restore step
        // reads them back from power data, not from these local lists.
        storeIds(player, ENTITIES_KEY, frozen)
        storeIds(player, VISIBLE_KEY, madeInvisible)
        val compoundVData = CompoundVData.getCompoundVData(player)
        // The end tick is the current game time plus the duration. At level 3 that is now + 200.
        compoundVData.powerData.m_128356_(TIMER_KEY, player.m_9236_().m_46467_() + durationTicks)
        // This uses wall-clock milliseconds, not game ticks, so the window is a fixed 500 ms
        // regardless of server tick rate.
        compoundVData.powerData.m_128356_(PARTICLE_SUPPRESS_KEY, System.currentTimeMillis() + 500L)
        CompoundVData.setCompoundVData(player, compoundVData)

        // The caster gets the updated power data right away, and so does every client that should
        // hide the frozen entities.
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        if (frozen.isNotEmpty()) {
            ModPackets.sendToAll(SyncTemporalHiddenEntitiesPacket.add(frozen))
        }
        // The end sound plays one second before the entities return
        if (durationTicks <= 20) {
            serverLevel.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                ModSounds.TEMPORAL_SHIFT_OFF.get(),
                SoundSource.PLAYERS,
                1.0f,
                1.0f
            )
        } else {
            // At level 1 the duration is 100 ticks, so the sound task runs at tick 80. No level in
            // 1..5 reaches the short branch, since the smallest duration is 100 ticks.
            SchedulerExtensions.scheduleTaskInTicks(serverLevel, durationTicks - 20) {
                // The caster is looked up again by UUID from the server's player list. If they
                // have left, the task does nothing.
                val serverPlayer = player.f_8924_.m_6846_().m_11259_(player.m_20148_()) ?: return@scheduleTaskInTicks
                serverPlayer.m_284548_().m_6263_(
                    null,
                    serverPlayer.m_20185_(),
                    serverPlayer.m_20186_(),
                    serverPlayer.m_20189_(),
                    ModSounds.TEMPORAL_SHIFT_OFF.get(),
                    SoundSource.PLAYERS,
                    1.0f,
                    1.0f
                )
            }
        }

        // This runs after the full duration. The entities to unfreeze are looked up in the
        // caster's current level.
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, durationTicks) {
            val serverPlayer = player.f_8924_.m_6846_().m_11259_(player.m_20148_()) ?: return@scheduleTaskInTicks
            val stored = loadIds(serverPlayer, ENTITIES_KEY)
            val visible = loadIds(serverPlayer, VISIBLE_KEY)
            stored.forEach { id ->
                TimeStopManager.unfreezeEntity(serverPlayer, id)
                val entity = serverPlayer.m_284548_().m_8791_(id)
                if (entity != null) {
                    serverPlayer.m_284548_().m_8767_(
                        ParticleTypes.f_123759_,
                        entity.m_20185_(),
                        entity.m_20186_() + entity.m_20206_() * 0.5,
                        entity.m_20189_(),
                        12,
                        0.2,
                        0.2,
                        0.2,
                        0.02
                    )
                }
            }
            // Only entities this power hid are made visible again. They are looked up in the level
            // where the power was cast.
            visible.forEach { id ->
                val entity = serverLevel.m_8791_(id)
                if (entity != null) {
                    entity.m_6842_(false)
                }
            }
            // Clients are told to stop hiding the same UUIDs they were told to hide, and then the
            // stored keys are cleared and re-synced.
            if (stored.isNotEmpty()) {
                ModPackets.sendToAll(SyncTemporalHiddenEntitiesPacket.remove(stored))
            }
            clearIds(serverPlayer)
            SyncPowerDataPacket.fromPlayer(serverPlayer).messagePlayer(serverPlayer)
        }

        return true
    }

    /**
     * Radius in blocks per level; level 4 gives 15.0. Unknown levels use the level-2 value.
     */
    private fun getRadius(level: Int): Double = when (level) {
        1 -> 5.0
        2 -> 7.0
        3 -> 10.0
        4 -> 15.0
        5 -> 20.0
        else -> 7.0
    }

    /**
     * Seconds are converted at 20 ticks per second. Level 5 gives 20 × 20 = 400 ticks.
     */
    private fun getDurationTicks(level: Int): Int {
        val seconds = when (level) {
            1 -> 5
            2 -> 7
            3 -> 10
            4 -> 15
            5 -> 20
            else -> 7
        }
        return seconds * 20
    }

    /**
     * UUIDs are stored as a list of strings. The list replaces whatever was under the key, and
     * setCompoundVData writes the changed data back to the player.
     */
    private fun storeIds(player: ServerPlayer, key: String, ids: List<UUID>) {
        val list = ListTag()
        ids.forEach { id ->
            list.add(StringTag.m_129297_(id.toString()))
        }
        val compoundVData = CompoundVData.getCompoundVData(player)
        compoundVData.powerData.m_128365_(key, list)
        CompoundVData.setCompoundVData(player, compoundVData)
    }

    /**
     * Reads the string list under the key back into UUIDs in stored order.
     */
    private fun loadIds(player: ServerPlayer, key: String): List<UUID> {
        val compoundVData = CompoundVData.getCompoundVData(player)
        val list = compoundVData.powerData.m_128437_(key, 8)
        return buildList(list.size) {
            for (i in 0 until list.size) {
                val id = list.m_128778_(i)
                // Malformed entries are skipped
                val uuid = runCatching { UUID.fromString(id) }.getOrNull()
                if (uuid != null) {
                    add(uuid)
                }
            }
        }
    }

    /**
     * Removes the ID lists, the end tick and the particle window together, so a finished effect
     * leaves none of its keys behind.
     */
    private fun clearIds(player: ServerPlayer) {
        val compoundVData = CompoundVData.getCompoundVData(player)
        compoundVData.powerData.m_128473_(ENTITIES_KEY)
        compoundVData.powerData.m_128473_(VISIBLE_KEY)
        compoundVData.powerData.m_128473_(TIMER_KEY)
        compoundVData.powerData.m_128473_(PARTICLE_SUPPRESS_KEY)
        CompoundVData.setCompoundVData(player, compoundVData)
    }
}
