/*
 * Registers the gene data-pack registry and sets up entity attributes. The clone entity type gets
 * the attribute set built from PlayerCloneEntity.createAttributes(). EntityType.f_20532_ receives
 * EFFICIENCY. Every type offered by the modification event receives BASE_LOOTING and
 * XP_DROP_MULTIPLIER.
 */
package melvelio.mods.geneticscompoundvedition.event

import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.registry.ModAttributes
import melvelio.mods.geneticscompoundvedition.registry.ModEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.world.entity.EntityType
import net.minecraftforge.event.entity.EntityAttributeCreationEvent
import net.minecraftforge.event.entity.EntityAttributeModificationEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.registries.DataPackRegistryEvent

object ModEvents {
    @SubscribeEvent
    fun onNewDataPackRegistry(event: DataPackRegistryEvent.NewRegistry) {
        // The same codec is passed as both the data codec and the network codec, so gene entries
        // are synced to clients in their full form.
        event.dataPackRegistry(
            ModGenes.GENE_REGISTRY_KEY,
            Gene.DIRECT_CODEC,
            Gene.DIRECT_CODEC
        )
    }

    @SubscribeEvent
    fun onEntityAttributeCreation(event: EntityAttributeCreationEvent) {
        event.put(ModEntityTypes.PLAYER_CLONE.get(), PlayerCloneEntity.createAttributes().m_22265_())
    }

    @SubscribeEvent
    fun onEntityAttributeModification(event: EntityAttributeModificationEvent) {
        // The has() checks skip types that already carry an attribute, so add is never repeated
        // for it.
        if (!event.has(EntityType.f_20532_, ModAttributes.EFFICIENCY.get())) event.add(EntityType.f_20532_, ModAttributes.EFFICIENCY.get())

        // This loop includes f_20532_, which therefore ends up with all three attributes.
        event.types.forEach {
            if (!event.has(it, ModAttributes.BASE_LOOTING.get())) event.add(it, ModAttributes.BASE_LOOTING.get())

            if (!event.has(it, ModAttributes.XP_DROP_MULTIPLIER.get())) event.add(it, ModAttributes.XP_DROP_MULTIPLIER.get())
        }
    }
}
