/*
 * Sends a named visual effect for a player, with a world position and an NBT payload, from the
 * server to clients, which then draw particles for it. A sender builds the packet and calls one of
 * its three messaging methods, each of which passes it to ModPackets. encode and decode write and
 * read the fields in one fixed order. handle queues the drawing and picks a branch by comparing
 * effectType against the EffectTypes constants, and the TIME_FREEZE branch reads "state" and
 * "radius" from data.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client

import java.util.UUID
import java.util.function.Supplier
import kotlin.math.cos
import kotlin.math.sin

import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets

import net.minecraft.client.Minecraft
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import net.minecraftforge.network.NetworkEvent

/**
 * The data parameter defaults to a new empty CompoundTag for each instance, so callers that need
 * no extra parameters can leave it out.
 */
data class PowerEffectPacket(val playerUUID: UUID,
                        val effectType: String,
                        val position: Vec3,
                        val data: CompoundTag = CompoundTag()) {

    // ════════════════════════════════════════════════════════════════
    // HELPER METHODS FOR SENDING
    // ════════════════════════════════════════════════════════════════

    /**
     * Send this packet to a specific player
     *
     * Usage:
     *   PowerEffectPacket(playerUUID, "laser_beam", position, data).messagePlayer(serverPlayer)
     */
    fun messagePlayer(player: Player) {
        // The three helpers differ only in which ModPackets routine receives this packet.
        ModPackets.sendToPlayer(this, player)
    }

    /**
     * Send this packet to all players tracking the source entity (and the source entity itself)
     *
     * Usage:
     *   PowerEffectPacket(playerUUID, "laser_beam", position, data).messageTrackingAndSelf(player)
     */
    fun messageTrackingAndSelf(player: Player) {
        ModPackets.sendToTrackingAndSelf(this, player)
    }

    /**
     * Send this packet to all players on the server
     *
     * Usage:
     *   PowerEffectPacket(playerUUID, "laser_beam", position, data).messageAll()
     */
    fun messageAll() {
        ModPackets.sendToAll(this)
    }

    companion object {

        // ════════════════════════════════════════════════════════════════
        // ENCODE / DECODE
        // ════════════════════════════════════════════════════════════════

        fun encode(packet: PowerEffectPacket, buf: FriendlyByteBuf) {
            // Fields are written in the order decode reads them back: UUID, effect string, three
            // doubles, then NBT. Changing the order on only one side misaligns every later read.
            buf.writeUUID(packet.playerUUID)
            buf.writeUtf(packet.effectType)
            buf.writeDouble(packet.position.x)
            buf.writeDouble(packet.position.y)
            buf.writeDouble(packet.position.z)
            buf.writeNbt(packet.data)
        }

        fun decode(buf: FriendlyByteBuf): PowerEffectPacket {
            val playerUUID = buf.readUUID()
            val effectType = buf.readUtf()
            val x = buf.readDouble()
            val y = buf.readDouble()
            val z = buf.readDouble()
            val position = Vec3(x, y, z)
            // readNbt can return null, so an empty tag takes its place and keeps data non-null for
            // the getString and getFloat calls in handle.
            val data = buf.readNbt() ?: CompoundTag()

            return PowerEffectPacket(playerUUID, effectType, position, data)
        }

        // ════════════════════════════════════════════════════════════════
        // HANDLE
        // ════════════════════════════════════════════════════════════════

        fun handle(packet: PowerEffectPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()

            // Network handlers do not run on the client main thread, so enqueueWork defers the
            // body to that thread, where the level can be used and particles spawned.
            context.enqueueWork {
                // With no client level, for example before a world is joined, there is nothing to
                // draw, so the work just returns.
                val level = Minecraft.getInstance().level ?: return@enqueueWork

                when (packet.effectType) {
                    EffectTypes.LASER_BEAM -> {
                    }

                    EffectTypes.FLAME_SHIELD -> {
                    }

                    EffectTypes.HEAL -> {
                    }

                    EffectTypes.EXPLOSION -> {
                    }

                    EffectTypes.CLONE_SPAWN -> {
                    }

                    EffectTypes.TIME_FREEZE -> {
                        // "start" draws the freeze ring and floating particles, "end" draws the
                        // resume burst, and any other value draws nothing.
                        val state = packet.data.getString("state")

                        if (state == "start") {
                            // Spawn time freeze particles
                            // Spawn rings
                            val radius = packet.data.getFloat("radius")
                            // The inclusive range yields 37 angles, and 360 lands on the same
                            // point as 0. Each point sits radius blocks from the centre on a flat
                            // circle at the packet's y. With radius 3, angle 90 gives x ≈ px and z
                            // = pz + 3. A missing "radius" key reads as 0, which stacks every
                            // point on the centre.
                            for (angle in 0..360 step 10) {
                                val radians = Math.toRadians(angle.toDouble())
                                val x = packet.position.x + cos(radians) * radius
                                val z = packet.position.z + sin(radians) * radius
                                val y = packet.position.y

                                level.addParticle(
                                    ParticleTypes.END_ROD,
                                    x, y, z,
                                    0.0, 0.0, 0.0
                                )
                            }

                            // Spawn floating particles
                            repeat(51) {
                                // x and z fall in [-1, 1) and y in [0, 2), filling a box 2 blocks
                                // wide and 2 high above the position. The particles are spawned
                                // with zero velocity.
                                val offsetX = (Math.random() - 0.5) * 2
                                val offsetY = Math.random() * 2
                                val offsetZ = (Math.random() - 0.5) * 2

                                level.addParticle(
                                    ParticleTypes.ENCHANT,
                                    packet.position.x + offsetX,
                                    packet.position.y + offsetY,
                                    packet.position.z + offsetZ,
                                    0.0, 0.0, 0.0
                                )
                            }
                        } else if (state == "end") {
                            // Spawn time resume particles
                            repeat(31) {
                                // The box here widens to [-1.5, 1.5) on x and z.
                                val offsetX = (Math.random() - 0.5) * 3
                                val offsetY = Math.random() * 2
                                val offsetZ = (Math.random() - 0.5) * 3

                                // The velocity is the negated offset scaled by 0.1, so each puff
                                // drifts back toward the vertical line through the position. For
                                // example, offsetX 1.2 gives an x velocity of -0.12.
                                level.addParticle(
                                    ParticleTypes.POOF,
                                    packet.position.x + offsetX,
                                    packet.position.y + offsetY,
                                    packet.position.z + offsetZ,
                                    -offsetX * 0.1,
                                    0.0,
                                    -offsetZ * 0.1
                                )
                            }
                        }
                    }

                    EffectTypes.BLINK_TRAIL -> {
                    }

                    EffectTypes.BASTION_SHIELD -> {
                    }

                    else -> {
                        // Any effectType that matches no branch above, including EffectTypes
                        // values not listed here, is only printed to standard output.
                        println("Unknown power effect type: ${packet.effectType}")
                    }
                }
            }

            // This is set right after queuing, before the work runs, so the message counts as
            // handled even if the queued work later returns early.
            context.packetHandled = true
        }

        // ════════════════════════════════════════════════════════════════
        // EFFECT TYPE CONSTANTS
        // ════════════════════════════════════════════════════════════════

        object EffectTypes {
            /**
             * The handler compares these strings verbatim with the effectType the server sends.
             */
            const val CLONE_SPAWN = "clone_spawn"
            const val CLONE_RECALL = "clone_recall"
            const val BLINK_TRAIL = "blink_trail"
            const val BASTION_SHIELD = "bastion_shield"
            const val LASER_BEAM = "laser_beam"
            const val FLAME_SHIELD = "flame_shield"
            const val INTANGIBLE_PHASE = "intangible_phase"
            const val SWAP_POSITION = "swap_position"
            const val SIZE_CHANGE = "size_change"
            const val REWIND_EFFECT = "rewind_effect"
            const val TIME_FREEZE = "time_freeze"
            const val EXPLOSION = "explosion"
            const val HEAL = "heal"
            const val DAMAGE = "damage"
        }
    }
}
