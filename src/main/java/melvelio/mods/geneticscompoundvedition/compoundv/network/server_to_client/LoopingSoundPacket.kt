/*
 * Starts or stops a named looping sound tied to an entity on the client, through
 * LoopingSoundManager. The entity UUID and the loop key together pick which loop a STOP refers to.
 * encode writes every field for both actions, and decode reads them back in the same order. handle
 * resolves the sound id against the Forge sound registry only for START.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.client.LoopingSoundManager
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent
import net.minecraftforge.registries.ForgeRegistries

/**
 * Server -> client control packet for a looping sound attached to an entity.
 *
 * START looks up [soundId] and hands it to LoopingSoundManager.start; STOP passes
 * [stopDelayMs] on to LoopingSoundManager.stop as a delay before the sound is stopped.
 */
data class LoopingSoundPacket(
    val entityUUID: UUID,
    val loopKey: String,
    val soundId: String,
    val action: Action,
    val volume: Float = 1.0f,
    val pitch: Float = 1.0f,
    val stopDelayMs: Long = 0L
) {
    /**
     * Sent as its ordinal, so reordering or inserting constants changes what a received number
     * means on the other side.
     */
    enum class Action { START, STOP }

    fun messageTrackingAndSelf(entity: Entity) =
        ModPackets.sendToTrackingAndSelf(this, entity)

    fun messagePlayer(player: Player) =
        ModPackets.sendToPlayer(this, player)

    companion object {
        fun encode(packet: LoopingSoundPacket, buf: FriendlyByteBuf) {
            buf.m_130077_(packet.entityUUID)
            buf.m_130070_(packet.loopKey)
            buf.m_130070_(packet.soundId)
            buf.m_130130_(packet.action.ordinal)
            buf.writeFloat(packet.volume)
            buf.writeFloat(packet.pitch)
            // All seven fields are written for both actions. START leaves stopDelayMs unused, and
            // STOP leaves the sound id, volume and pitch unused.
            buf.writeLong(packet.stopDelayMs)
        }

        // The field order must match encode exactly. The action is rebuilt by indexing values()
        // with the sent ordinal.
        fun decode(buf: FriendlyByteBuf) = LoopingSoundPacket(
            entityUUID = buf.m_130259_(),
            loopKey = buf.m_130277_(),
            soundId = buf.m_130277_(),
            action = Action.values()[buf.m_130242_()],
            volume = buf.readFloat(),
            pitch = buf.readFloat(),
            stopDelayMs = buf.readLong()
        )

        fun handle(packet: LoopingSoundPacket, ctx: Supplier<NetworkEvent.Context>) {
            ctx.get().enqueueWork {
                val mc = Minecraft.m_91087_()
                // Without a client level the packet is dropped; level is not used past this check.
                val level = mc.f_91073_ ?: return@enqueueWork
                when (packet.action) {
                    Action.START -> {
                        // A sound id with no registered event ends START without any effect.
                        val event = ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation(packet.soundId))
                            ?: return@enqueueWork
                        LoopingSoundManager.start(packet.entityUUID, packet.loopKey, event, packet.volume, packet.pitch)
                    }
                    Action.STOP -> {
                        // The delay is passed through unchanged; a default of 0 comes from the
                        // constructor, not the wire.
                        LoopingSoundManager.stop(packet.entityUUID, packet.loopKey, packet.stopDelayMs)
                    }
                }
            }
            ctx.get().packetHandled = true
        }
    }
}
