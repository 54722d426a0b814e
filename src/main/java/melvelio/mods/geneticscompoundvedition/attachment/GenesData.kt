package melvelio.mods.geneticscompoundvedition.attachment

import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.GeneChangedPacket
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.SetGenesPacket
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.core.Holder
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

/**
 * The gene ids one entity carries. They live in the entity's persistent data, so they are saved
 * and loaded with it; a player's sit under PlayerPersisted, which the clone handler carries over
 * death. Clients hold the copy the server sends through GeneChangedPacket and SetGenesPacket.
 */
class GenesData(val geneIds: MutableSet<ResourceLocation>) {

    fun save(entity: LivingEntity) {
        val list = ListTag()
        geneIds.forEach { list.add(StringTag.valueOf(it.toString())) }
        val root = entity.persistentData
        if (entity is Player) {
            val persisted = root.getCompound("PlayerPersisted")
            persisted.put(NBT_KEY, list)
            root.put("PlayerPersisted", persisted)
        } else {
            root.put(NBT_KEY, list)
        }
    }

    companion object {
        private const val NBT_KEY = "geneticscompoundvedition_genes"

        fun get(entity: LivingEntity): GenesData {
            val tag: CompoundTag = if (entity is Player) entity.persistentData.getCompound("PlayerPersisted") else entity.persistentData
            val list = tag.getList(NBT_KEY, Tag.TAG_STRING.toInt())
            return GenesData(list.mapNotNullTo(mutableSetOf()) { ResourceLocation.tryParse(it.asString) })
        }

        fun hasGene(entity: LivingEntity, gene: ResourceKey<Gene>): Boolean = gene.location() in get(entity).geneIds

        fun hasGene(entity: LivingEntity, gene: Holder<Gene>): Boolean =
            gene.unwrapKey().map { hasGene(entity, it) }.orElse(false)

        /** Ids the registry no longer knows are skipped. */
        fun getGeneHolders(entity: LivingEntity): Collection<Holder<Gene>> {
            val registries = entity.level().registryAccess()
            return get(entity).geneIds.mapNotNull { ModGenes.fromResourceLocation(registries, it) }
        }

        /** True when the entity did not have the gene yet. */
        fun addGene(entity: LivingEntity, gene: Holder<Gene>): Boolean = change(entity, gene, true)

        /** True when the entity had the gene. */
        fun removeGene(entity: LivingEntity, gene: Holder<Gene>): Boolean = change(entity, gene, false)

        fun removeAllGenes(entity: LivingEntity) {
            getGeneHolders(entity).forEach { removeGene(entity, it) }
            GenesData(mutableSetOf()).save(entity)
        }

        /**
         * Sends a player its full gene list and puts the genes' attribute modifiers back on it (a
         * respawned player is a new entity without them). Does nothing on the client.
         */
        fun syncPlayer(player: Player) {
            if (player.level().isClientSide) return
            val genes = getGeneHolders(player)
            genes.forEach { it.value().setAttributeModifiers(player, true) }
            SetGenesPacket(player.id, genes).messagePlayer(player)
        }

        private fun change(entity: LivingEntity, gene: Holder<Gene>, added: Boolean): Boolean {
            val id = gene.unwrapKey().orElse(null)?.location() ?: return false
            val data = get(entity)
            val changed = if (added) data.geneIds.add(id) else data.geneIds.remove(id)
            if (!changed) return false
            data.save(entity)
            gene.value().setAttributeModifiers(entity, added)
            if (!entity.level().isClientSide) GeneChangedPacket(entity.id, id, added).messageAllPlayers()
            return true
        }
    }
}
