/*
 * Hides entities from players on the other side of a shift. When a server player starts tracking
 * an entity, a remove-entities packet is sent to that viewer if exactly one of the viewer and the
 * target is shifted. Targets that are not players always count as unshifted, so a shifted viewer
 * loses sight of every non-player entity it starts tracking.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.DimensionalShiftPower
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object DimensionalShiftEvents {

    @SubscribeEvent
    @JvmStatic
    fun onStartTracking(event: PlayerEvent.StartTracking) {
        val viewer = event.entity as? ServerPlayer ?: return
        val target = event.target

        val viewerShifted = DimensionalShiftPower.isShifted(viewer.uuid)
        // Shift state is looked up by UUID. A target that is not a player gives false.
        val targetShifted = (target as? Player)?.let { DimensionalShiftPower.isShifted(it.uuid) } ?: false

        // Together these two checks mean viewerShifted != targetShifted. Two shifted players, or
        // two unshifted ones, still see each other.
        if (viewerShifted && !targetShifted) {
            viewer.connection.send(ClientboundRemoveEntitiesPacket(target.id))
        }
        if (!viewerShifted && targetShifted) {
            viewer.connection.send(ClientboundRemoveEntitiesPacket(target.id))
        }
    }
}
