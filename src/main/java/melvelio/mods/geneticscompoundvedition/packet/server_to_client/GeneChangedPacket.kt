package melvelio.mods.geneticscompoundvedition.packet.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraftforge.network.NetworkEvent

/**
 * Sent from the server to all clients if a gene has been added or removed to that entity.
 * @param entityId The entity ID of the entity that gained/lost the gene
 * @param geneId The resource location of the gene (can be obtained via `gene.unwrapKey().get().location()`)
 * @param wasAdded Whether this gene was added or removed to the entity (true = added)
 */
data class GeneChangedPacket(
    val entityId: Int,
    val geneId: ResourceLocation,
    val wasAdded: Boolean
) {

    /**
     * Goes to every client, including ones that don't have this entity loaded; those drop it in
     * handle.
     */
    fun messageAllPlayers() {
        ModPacketHandler.sendToAll(this)
    }

    companion object {

        /**
         * Order is entity ID, gene ID, flag; decode reads them in exactly this order.
         */
        fun encode(packet: GeneChangedPacket, buf: FriendlyByteBuf) {
            buf.writeVarInt(packet.entityId)
            buf.writeResourceLocation(packet.geneId)
            buf.writeBoolean(packet.wasAdded)
        }

        fun decode(buf: FriendlyByteBuf): GeneChangedPacket {
            val entityId = buf.readVarInt()
            val geneId = buf.readResourceLocation()
            val wasAdded = buf.readBoolean()
            return GeneChangedPacket(entityId, geneId, wasAdded)
        }

        fun handle(packet: GeneChangedPacket, ctx: Supplier<NetworkEvent.Context>) {

            val context = ctx.get()
            context.enqueueWork { // the code is executed on the client main thread
                // The update is lost, not retried, if the entity isn't loaded on this client yet.
                val level = Minecraft.getInstance().level ?: return@enqueueWork // abort if level is null (no level loaded)
                val entity = level.getEntity(packet.entityId) as? LivingEntity ?: return@enqueueWork // abort if entity couldn't be found in this level, or it's not a living entity
                // A gene ID unknown to this client's registries is skipped, leaving both the gene
                // list and the attributes untouched.
                val geneHolder = ModGenes.fromResourceLocation(level.registryAccess(), packet.geneId) ?: return@enqueueWork // abort if the gene holder could not be found in this level

                // update the entity's gene
                if (packet.wasAdded) GenesData.addGene(entity, geneHolder) else GenesData.removeGene(entity, geneHolder)
                // Uses the same flag as the line above, so attribute modifiers are added or
                // removed together with the gene.
                geneHolder.value().setAttributeModifiers(entity, packet.wasAdded)

            }

            context.setPacketHandled(true)
        }
    }
}
