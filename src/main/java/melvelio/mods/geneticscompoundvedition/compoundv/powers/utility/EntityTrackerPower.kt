/*
 * Scans for living entities around a player when the power activates, reports what it finds in
 * chat, then sends a nearby subset to the client for timed tracking. The chat scan uses a cube
 * sized by level. The tracking scan uses a smaller box around the player's hitbox and sends UUIDs
 * with one shared expiry time in an ADD sync packet. Levels outside 1 to 5 fall back to level 1
 * values, and activation always reports success.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTrackedEntitiesPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB

/**
 * Entity Tracker (Utility) — ActivatedPower
 */
class EntityTrackerPower : ActivatedPower() {

    override val id: ResourceLocation = OtherUtil.modResource("entity_tracker")
    override val displayName: MutableComponent = Component.literal("Entity Tracker")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Scan and list nearby living entities"),
        Component.literal("Range increases with power level"),
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/entity_tracker.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.C
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(
        hunger = 1,
    )

    /**
     * Cooldown drops by 1000 per level, from 6000 at level 1 to 2000 at level 5.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 6_000L
        2 -> 5_000L
        3 -> 4_000L
        4 -> 3_000L
        5 -> 2_000L
        else -> 6_000L
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        player.level().playSound(null, player.blockPosition(), ModSounds.ENTITY_TRACKER.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        val range = getRange(level)
        // ofSize takes full widths, so doubling the range gives a cube reaching range blocks each
        // way; level 3 gives a 64-wide box reaching 32 out.
        val area = AABB.ofSize(player.position(), range * 2.0, range * 2.0, range * 2.0)

        // Only the caster and dead entities are excluded, so other players appear in the chat
        // report.
        val entities = player.level().getEntitiesOfClass(LivingEntity::class.java, area) { it != player && it.isAlive }
        // Returning here skips trackNearbyEntities, so no sync packet is sent.
        if (entities.isEmpty()) {
            player.sendSystemMessage(Component.literal("No entities detected within $range blocks."))
            return true
        }

        val closest = entities.minByOrNull { it.distanceToSqr(player) }
        // The five names come in the query's order, not nearest first.
        val list = entities.take(5).joinToString(separator = ", ") { it.name.string }
        player.sendSystemMessage(Component.literal("Detected ${entities.size} entities (range $range)."))
        if (closest != null) {
            // The distance is straight-line, so a cube corner can report more than the range.
            val dist = String.format("%.1f", closest.distanceTo(player))
            player.sendSystemMessage(Component.literal("Closest: ${closest.name.string} (${dist}m)"))
        }
        player.sendSystemMessage(Component.literal("Nearby: $list"))
        trackNearbyEntities(player, level)
        return true
    }

    private fun getRange(level: Int): Double = when (level) {
        1 -> 16.0
        2 -> 24.0
        3 -> 32.0
        4 -> 40.0
        5 -> 48.0
        else -> 16.0
    }
    private fun trackNearbyEntities(player: ServerPlayer, level: Int) {
        // inflate extends every side of the player's hitbox by this amount.
        val range = when (level) {
            1 -> 5.0;  2 -> 8.0;  3 -> 12.0; 4 -> 16.0; 5 -> 20.0; else -> 5.0
        }
        val duration = when (level) {
            1 -> 5;  2 -> 10;  3 -> 15;  4 -> 20;  5 -> 30;  else -> 5
        }

        // Duration is in seconds; at level 4 the expiry is now plus 20000 ms.
        val expiryTime = System.currentTimeMillis() + (duration * 1000L)

        val box = player.boundingBox.inflate(range)
        val nearby = player.level().getEntitiesOfClass(LivingEntity::class.java, box) {
            // Players are excluded here, but dead entities are not filtered.
            it != player && it !is ServerPlayer
        }

        val trackedMap = mutableMapOf<UUID, Long>()
        nearby.forEach { trackedMap[it.uuid] = expiryTime }

        if (trackedMap.isNotEmpty()) {
            SyncTrackedEntitiesPacket(SyncTrackedEntitiesPacket.SyncAction.ADD, trackedMap).messagePlayer(player)
        }
    }
}
