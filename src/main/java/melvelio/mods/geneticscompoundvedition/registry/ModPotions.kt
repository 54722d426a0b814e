package melvelio.mods.geneticscompoundvedition.registry

import net.minecraft.world.item.alchemy.Potion
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

/**
 * The genetics potions. They give no effect when drunk: they are brewed (recipe/BrewingRecipes)
 * and used in the incubator. Cell Growth and Mutation can hold an entity type (tag can_have_entity).
 */
object ModPotions {
    val POTION_REGISTRY: DeferredRegister<Potion> = DeferredRegister.create(ForgeRegistries.POTIONS, "geneticscompoundvedition")

    val SUBSTRATE: RegistryObject<Potion> = POTION_REGISTRY.register("substrate") { Potion() }
    val CELL_GROWTH: RegistryObject<Potion> = POTION_REGISTRY.register("cell_growth") { Potion() }
    val MUTATION: RegistryObject<Potion> = POTION_REGISTRY.register("mutation") { Potion() }
    val VIRAL_AGENTS: RegistryObject<Potion> = POTION_REGISTRY.register("viral_agents") { Potion() }
}
