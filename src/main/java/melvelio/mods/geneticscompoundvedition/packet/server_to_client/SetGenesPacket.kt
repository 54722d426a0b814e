package melvelio.mods.geneticscompoundvedition.packet.server_to_client

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.client.Minecraft
import net.minecraft.core.Holder
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraftforge.network.NetworkEvent

/**
 * Sent from the server to a single client to let it know of all the genes a given entity has.
 * Useful for synchronizing data on the client.
 * @param entityId The entity ID whose genes to update
 * @param geneIds The complete list of genes that the entity has, the gene is identified by its resource location
 */
data class SetGenesPacket(val entityId: Int, val geneIds: List<ResourceLocation>) {

    /**
     * @param entityId The entity ID whose genes to update
     * @param genes The complete collection of genes that the entity has
     */
    constructor(entityId: Int, genes: Collection<Holder<Gene>>) : this(entityId,
        genes.mapNotNull { it.unwrapKey().map(ResourceKey<*>::location).orElse(null) }
    )

    /**
     * Only this one player receives the full list; other clients are not updated.
     */
    fun messagePlayer(player: Player) {
        ModPacketHandler.sendToPlayer(this, player)
    }

    companion object {

        /**
         * geneIds only holds holders that had a registry key; the secondary constructor drops the
         * rest.
         */
        fun encode(packet: SetGenesPacket, buf: FriendlyByteBuf) {
            buf.writeVarInt(packet.entityId)
            // The count goes before the IDs so decode knows how many to read.
            buf.writeVarInt(packet.geneIds.size)
            for (id in packet.geneIds) buf.writeResourceLocation(id)
        }

        fun decode(buf: FriendlyByteBuf): SetGenesPacket {
            val entityId = buf.readVarInt()
            val n = buf.readVarInt()
            val ids = ArrayList<ResourceLocation>(n)
            // The range excludes n, so exactly n IDs are read; n = 0 gives an empty list.
            for (i in 0..<n) ids.add(buf.readResourceLocation())
            return SetGenesPacket(entityId, ids)
        }

        fun handle(packet: SetGenesPacket, ctx: Supplier<NetworkEvent.Context>) {

            val context = ctx.get()
            context.enqueueWork { // the code is executed on the client main thread
                val level = Minecraft.getInstance().level ?: return@enqueueWork // abort if level is null (no level loaded)
                // If the entity isn't loaded, the whole replacement is skipped and the current
                // genes stay.
                val entity = level.getEntity(packet.entityId) as? LivingEntity ?: return@enqueueWork // abort if entity couldn't be found in this level, or it's not a living entity
                val registries = level.registryAccess()

                // update the entity's genes (completely replace the list of genes, overriding the current genes)
                GenesData.removeAllGenes(entity)
                // Removal runs first, so an empty list leaves the entity with no genes, and
                // unknown IDs make the final set smaller than the list.
                for (geneId in packet.geneIds) {
                    val geneHolder = ModGenes.fromResourceLocation(registries, geneId) ?: continue // unknown holder, continue with the next gene
                    GenesData.addGene(entity, geneHolder)
                }
            }

            context.setPacketHandled(true)
        }
    }
}
