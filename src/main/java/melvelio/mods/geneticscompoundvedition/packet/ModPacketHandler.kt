/*
 * Owns the mod's single network channel. register() binds six message classes to their encode,
 * decode and handle functions, and the send helpers route a message to the server, to one player,
 * to an entity's trackers plus the entity itself, or to every player. register() must run before
 * any send, because the channel only knows the classes registered on it. Both sides need the same
 * registration order.
 */
package melvelio.mods.geneticscompoundvedition.packet

import melvelio.mods.geneticscompoundvedition.packet.client_to_server.ClientClickedMenuButtonPacket
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.FireballPacket
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.TeleportPlayerPacket
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.GeneChangedPacket
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.SetGenesPacket
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.ShearedPacket
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkRegistry
import net.minecraftforge.network.PacketDistributor
import net.minecraftforge.network.simple.SimpleChannel

object ModPacketHandler {
    /**
     * Both sides send this string and accept a peer only when its string is exactly equal, so bump
     * it whenever the registered message set or its order changes.
     */
    private const val PROTOCOL_VERSION = "1"
    private val channel: SimpleChannel = NetworkRegistry.newSimpleChannel(
        OtherUtil.modResource("main"),
        { PROTOCOL_VERSION },
        { it == PROTOCOL_VERSION },
        { it == PROTOCOL_VERSION }
    )

    fun register() {
        // Each registerMessage call takes the next id, so the six classes get ids 0 through 5 in
        // the order below; moving a block shifts the ids and breaks decoding against a peer that
        // registered in the old order.
        var index = 0

        channel.registerMessage(
            index++,
            GeneChangedPacket::class.java,
            { message, buf -> GeneChangedPacket.encode(message, buf) },
            { buf -> GeneChangedPacket.decode(buf) },
            { packet, ctx -> GeneChangedPacket.handle(packet, ctx) }
        )

        channel.registerMessage(
            index++,
            SetGenesPacket::class.java,
            { message, buf -> SetGenesPacket.encode(message, buf) },
            { buf -> SetGenesPacket.decode(buf) },
            { packet, ctx -> SetGenesPacket.handle(packet, ctx) }
        )

        channel.registerMessage(
            index++,
            ShearedPacket::class.java,
            { message, buf -> ShearedPacket.encode(message, buf) },
            { buf -> ShearedPacket.decode(buf) },
            { packet, ctx -> ShearedPacket.handle(packet, ctx) }
        )

        channel.registerMessage(
            index++,
            FireballPacket::class.java,
            { message, buf -> FireballPacket.encode(message, buf) },
            { buf -> FireballPacket.decode(buf) },
            { packet, ctx -> FireballPacket.handle(packet, ctx) }
        )

        channel.registerMessage(
            index++,
            TeleportPlayerPacket::class.java,
            { message, buf -> TeleportPlayerPacket.encode(message, buf) },
            { buf -> TeleportPlayerPacket.decode(buf) },
            { packet, ctx -> TeleportPlayerPacket.handle(packet, ctx) }
        )

        channel.registerMessage(
            index++,
            ClientClickedMenuButtonPacket::class.java,
            { message, buf -> ClientClickedMenuButtonPacket.encode(message, buf) },
            { buf -> ClientClickedMenuButtonPacket.decode(buf) },
            { packet, ctx -> ClientClickedMenuButtonPacket.handle(packet, ctx) }
        )
    }

    fun sendToServer(message: Any) {
        channel.sendToServer(message)
    }

    fun sendToPlayer(message: Any, player: ServerPlayer) {
        // The supplier lambda ignores its input and always yields the given player as the single
        // recipient.
        channel.send(PacketDistributor.PLAYER.with { player }, message)
    }

    /**
     * Reaches every player tracking the entity and, if the entity is itself a player, that player
     * as well.
     */
    fun sendToTrackingAndSelf(message: Any, entity: Entity) {
        channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with { entity }, message)
    }

    /**
     * Targets every connected player, so this distributor needs no argument.
     */
    fun sendToAll(message: Any) {
        channel.send(PacketDistributor.ALL.noArg(), message)
    }

    /**
     * Accepts any Player; one that is not a ServerPlayer, such as the client-side player, is
     * dropped with no send and no error.
     */
    fun sendToPlayer(message: Any, player: Player) {
        if (player is ServerPlayer) {
            // The smart cast makes this call resolve to the ServerPlayer overload, not back into
            // this method, so there is no recursion.
            sendToPlayer(message, player)
        }
    }
}
