/*
 * Sets up one Forge SimpleChannel for the mod and wraps its send calls. register() gives each
 * packet class a numeric id along with its encode, decode and handle functions. The send helpers
 * then route any registered message to the server, to one player, to an entity's trackers or to
 * every player. The channel is a single shared object, so register() must run before the first
 * send, and both client and server must run the same register() so their ids match. Messages are
 * typed as Any, and the channel picks the codec from the message's runtime class.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network

import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.ActivatePowerPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CCloneActionPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CPsychicLinkChoicePacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.CTradeAnswerPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.FlightHoverPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.PyroFireballPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.RightClickEmptyPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.WildCardSelectPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.CrowdHudPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.HughieFreecamHudPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.LoopingSoundPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.OpenWildCardPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.PowerEffectPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.PowerLevelUpPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SCloneListPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SDimensionalShiftShaderPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SEntropyShaderPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SInvisibilityShaderPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SPsychicLinkMenuPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STelepathyDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.STradeOfferPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncFrozenEntitiesPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncIntangibleStatusPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTemporalHiddenEntitiesPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTimestopStatusPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncTrackedEntitiesPacket
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkRegistry
import net.minecraftforge.network.PacketDistributor
import net.minecraftforge.network.simple.SimpleChannel

/**
 * A Kotlin object, so the channel below is built once, the first time anything in ModPackets is
 * accessed, and that one channel is shared by every caller.
 */
object ModPackets {
    /**
     * Both sides compare this string on connect. Changing the id order, adding or removing a
     * packet, or changing any packet's byte layout should come with a new value here. Otherwise a
     * peer on an older build could still connect and read ids or fields as the wrong packet.
     */
    private const val PROTOCOL_VERSION = "1"

    /**
     * The channel id comes from OtherUtil.modResource with the path compoundv. The three lambdas
     * are the version this side reports, the test for a client's version and the test for a
     * server's version. Each test passes only for an exact "1". A peer reporting anything else is
     * refused, including Forge's marker for a peer that lacks the channel.
     */
    private val channel = NetworkRegistry.newSimpleChannel(
        OtherUtil.modResource("compoundv"),
        { PROTOCOL_VERSION },
        { it == PROTOCOL_VERSION },
        { it == PROTOCOL_VERSION }
    )

    /**
     * Must run before any send on either side. Client and server have to run it with the same
     * registration order, because the receiver maps the incoming id back to a class purely by that
     * order.
     */
    fun register() {
        // Ids follow call order: ActivatePowerPacket gets 0 and RightClickEmptyPacket, the last of
        // 27, gets 26. Inserting or removing an entry shifts every id after it.
        var id = 0

        // Each registration takes three functions. The encoder writes a message into the buffer,
        // and the decoder must read the same fields back in the same order. The handler receives
        // the decoded message with the network context on the receiving side. No direction
        // argument is passed, so these registrations themselves do not limit which side may send a
        // packet.
        channel.registerMessage(
            id++,
            ActivatePowerPacket::class.java,
            { msg, buf -> ActivatePowerPacket.encode(msg, buf) },
            { buf -> ActivatePowerPacket.decode(buf) },
            { msg, ctx -> ActivatePowerPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            FlightHoverPacket::class.java,
            { msg, buf -> FlightHoverPacket.encode(msg, buf) },
            { buf -> FlightHoverPacket.decode(buf) },
            { msg, ctx -> FlightHoverPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            WildCardSelectPacket::class.java,
            { msg, buf -> WildCardSelectPacket.encode(msg, buf) },
            { buf -> WildCardSelectPacket.decode(buf) },
            { msg, ctx -> WildCardSelectPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            PyroFireballPacket::class.java,
            { msg, buf -> PyroFireballPacket.encode(msg, buf) },
            { buf -> PyroFireballPacket.decode(buf) },
            { msg, ctx -> PyroFireballPacket.handle(msg, ctx) }
        )

        // The classes from here on come from the server_to_client package, starting at id 4 with
        // SyncPowerDataPacket. The four packets above, ids 0 to 3, come from client_to_server.
        channel.registerMessage(
            id++,
            SyncPowerDataPacket::class.java,
            { msg, buf -> SyncPowerDataPacket.encode(msg, buf) },
            { buf -> SyncPowerDataPacket.decode(buf) },
            { msg, ctx -> SyncPowerDataPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            PowerLevelUpPacket::class.java,
            { msg, buf -> PowerLevelUpPacket.encode(msg, buf) },
            { buf -> PowerLevelUpPacket.decode(buf) },
            { msg, ctx -> PowerLevelUpPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            PowerEffectPacket::class.java,
            { msg, buf -> PowerEffectPacket.encode(msg, buf) },
            { buf -> PowerEffectPacket.decode(buf) },
            { msg, ctx -> PowerEffectPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            LoopingSoundPacket::class.java,
            { msg, buf -> LoopingSoundPacket.encode(msg, buf) },
            { buf -> LoopingSoundPacket.decode(buf) },
            { msg, ctx -> LoopingSoundPacket.handle(msg, ctx) }
        )
        // Ids 8 to 12 are the five Sync*Packet classes for tracked, frozen, timestop, intangible
        // and temporal-hidden state. Their order here fixes their ids, so reordering them for
        // readability also changes the wire format.
        channel.registerMessage(
            id++,
            SyncTrackedEntitiesPacket::class.java,
            { msg, buf -> SyncTrackedEntitiesPacket.encode(msg, buf) },
            { buf -> SyncTrackedEntitiesPacket.decode(buf) },
            { msg, ctx -> SyncTrackedEntitiesPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SyncFrozenEntitiesPacket::class.java,
            { msg, buf -> SyncFrozenEntitiesPacket.encode(msg, buf) },
            { buf -> SyncFrozenEntitiesPacket.decode(buf) },
            { msg, ctx -> SyncFrozenEntitiesPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SyncTimestopStatusPacket::class.java,
            { msg, buf -> SyncTimestopStatusPacket.encode(msg, buf) },
            { buf -> SyncTimestopStatusPacket.decode(buf) },
            { msg, ctx -> SyncTimestopStatusPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SyncIntangibleStatusPacket::class.java,
            { msg, buf -> SyncIntangibleStatusPacket.encode(msg, buf) },
            { buf -> SyncIntangibleStatusPacket.decode(buf) },
            { msg, ctx -> SyncIntangibleStatusPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SyncTemporalHiddenEntitiesPacket::class.java,
            { msg, buf -> SyncTemporalHiddenEntitiesPacket.encode(msg, buf) },
            { buf -> SyncTemporalHiddenEntitiesPacket.decode(buf) },
            { msg, ctx -> SyncTemporalHiddenEntitiesPacket.handle(msg, ctx) }
        )

        // OpenWildCardPacket (id 13) is from server_to_client, while WildCardSelectPacket (id 2)
        // is from client_to_server. Both need to stay registered for that exchange to work in each
        // direction.
        channel.registerMessage(
            id++,
            OpenWildCardPacket::class.java,
            { msg, buf -> OpenWildCardPacket.encode(msg, buf) },
            { buf -> OpenWildCardPacket.decode(buf) },
            { msg, ctx -> OpenWildCardPacket.handle(msg, ctx) }
        )

        channel.registerMessage(
            id++,
            CrowdHudPacket::class.java,
            { msg, buf -> CrowdHudPacket.encode(msg, buf) },
            { buf -> CrowdHudPacket.decode(buf) },
            { msg, ctx -> CrowdHudPacket.handle(msg, ctx) }
        )

        channel.registerMessage(
            id++,
            HughieFreecamHudPacket::class.java,
            { msg, buf -> HughieFreecamHudPacket.encode(msg, buf) },
            { buf -> HughieFreecamHudPacket.decode(buf) },
            { msg, ctx -> HughieFreecamHudPacket.handle(msg, ctx) }
        )

        channel.registerMessage(
            id++,
            SInvisibilityShaderPacket::class.java,
            { msg, buf -> SInvisibilityShaderPacket.encode(msg, buf) },
            { buf -> SInvisibilityShaderPacket.decode(buf) },
            { msg, ctx -> SInvisibilityShaderPacket.handle(msg, ctx) }
        )

        // The clone, psychic-link and trade packets are registered as pairs: the server_to_client
        // class first, then its client_to_server partner. For clones, that is SCloneListPacket at
        // 17 and CCloneActionPacket at 18. Psychic link takes 19 and 20, and trade offer/answer
        // takes 22 and 23. Only their position in this sequence decides the id; the pairing has no
        // effect on it.
        channel.registerMessage(
            id++,
            SCloneListPacket::class.java,
            { msg, buf -> SCloneListPacket.encode(msg, buf) },
            { buf -> SCloneListPacket.decode(buf) },
            { msg, ctx -> SCloneListPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            CCloneActionPacket::class.java,
            { msg, buf -> CCloneActionPacket.encode(msg, buf) },
            { buf -> CCloneActionPacket.decode(buf) },
            { msg, ctx -> CCloneActionPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SPsychicLinkMenuPacket::class.java,
            { msg, buf -> SPsychicLinkMenuPacket.encode(msg, buf) },
            { buf -> SPsychicLinkMenuPacket.decode(buf) },
            { msg, ctx -> SPsychicLinkMenuPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            CPsychicLinkChoicePacket::class.java,
            { msg, buf -> CPsychicLinkChoicePacket.encode(msg, buf) },
            { buf -> CPsychicLinkChoicePacket.decode(buf) },
            { msg, ctx -> CPsychicLinkChoicePacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            STelepathyDataPacket::class.java,
            { msg, buf -> STelepathyDataPacket.encode(msg, buf) },
            { buf -> STelepathyDataPacket.decode(buf) },
            { msg, ctx -> STelepathyDataPacket.handle(msg, ctx) }
        )

        channel.registerMessage(
            id++,
            STradeOfferPacket::class.java,
            { msg, buf -> STradeOfferPacket.encode(msg, buf) },
            { buf -> STradeOfferPacket.decode(buf) },
            { msg, ctx -> STradeOfferPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            CTradeAnswerPacket::class.java,
            { msg, buf -> CTradeAnswerPacket.encode(msg, buf) },
            { buf -> CTradeAnswerPacket.decode(buf) },
            { msg, ctx -> CTradeAnswerPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SDimensionalShiftShaderPacket::class.java,
            { msg, buf -> SDimensionalShiftShaderPacket.encode(msg, buf) },
            { buf -> SDimensionalShiftShaderPacket.decode(buf) },
            { msg, ctx -> SDimensionalShiftShaderPacket.handle(msg, ctx) }
        )
        channel.registerMessage(
            id++,
            SEntropyShaderPacket::class.java,
            { msg, buf -> SEntropyShaderPacket.encode(msg, buf) },
            { buf -> SEntropyShaderPacket.decode(buf) },
            { msg, ctx -> SEntropyShaderPacket.handle(msg, ctx) }
        )
        // RightClickEmptyPacket comes from the client_to_server package, although it sits after
        // the server_to_client shader packets. It gets id 26 purely from its position, so new
        // packets added after it take 27 onward without disturbing earlier ids.
        channel.registerMessage(
            id++,
            RightClickEmptyPacket::class.java,
            { msg, buf -> RightClickEmptyPacket.encode(msg, buf) },
            { buf -> RightClickEmptyPacket.decode(buf) },
            { msg, ctx -> RightClickEmptyPacket.handle(msg, ctx) }
        )
    }

    /**
     * Only useful on the client, which holds the connection to the server. The message's class has
     * to be one of those registered in register(), since that is how the channel finds its encoder
     * and id.
     */
    fun sendToServer(message: Any) {
        channel.sendToServer(message)
    }

    /**
     * Sends over that one player's connection only. The supplier passed to PLAYER.with just
     * returns the fixed player given here.
     */
    fun sendToPlayer(message: Any, player: ServerPlayer) {
        channel.send(PacketDistributor.PLAYER.with { player }, message)
    }

    /**
     * Lets callers holding a plain Player skip the type check. A Player that is not a
     * ServerPlayer, as on the client side, is dropped without error or log. Inside the if, the
     * smart cast makes player a ServerPlayer, so the call resolves to the overload above and does
     * not recurse into this one.
     */
    fun sendToPlayer(message: Any, player: Player) {
        if (player is ServerPlayer) {
            sendToPlayer(message, player)
        }
    }

    /**
     * Reaches every player whose client is tracking the entity, plus the entity itself when it is
     * a ServerPlayer. This way both onlookers and the acting player see the same update.
     */
    fun sendToTrackingAndSelf(message: Any, entity: Entity) {
        channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with { entity }, message)
    }

    /**
     * Goes to every player connected to the server, regardless of dimension or distance. It is
     * meant for calls made on the server side.
     */
    fun sendToAll(message: Any) {
        channel.send(PacketDistributor.ALL.noArg(), message)
    }
}
