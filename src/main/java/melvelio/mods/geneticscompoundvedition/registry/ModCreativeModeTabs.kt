package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.ItemStack
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.RegistryObject

//Class for the mod's creative tab which displays the mod's items
object ModCreativeModeTabs {
    val TABS_REGISTRY: DeferredRegister<CreativeModeTab> =
        DeferredRegister.create(Registries.f_279569_, "geneticscompoundvedition")

    /**
     * The builder lambda runs only when the register fires, so the ModItems get() calls inside it
     * see items that are already registered.
     */
    val MOD_TAB: RegistryObject<CreativeModeTab> = TABS_REGISTRY.register("creative_tab") {
        CreativeModeTab.builder()
            .m_257941_(ModLanguageProvider.toComponent("itemGroup.geneticscompoundvedition"))
            .m_257737_ { ItemStack(ModItems.COMPOUND_V.get()) }
            .m_257501_ { context, output ->
                //Exclude these items from the list of items to display
                val excludedItems = setOf(ModItems.DNA_HELIX.get(), ModItems.ORGANIC_MATTER.get(), ModItems.CELL.get())

                //Create a list of regular items without the excluded items
                val regularItems = ModItems.ITEMS.entries
                    .map { it.get() }
                    .filter { it !in excludedItems }

                // Tab order: regular items in ITEMS registration order, then the entity-specific
                // stacks, then the potions.
                val extraItems = buildList {
                    //Add all regular items
                    addAll(regularItems.map { ItemStack(it) })

                    //Add an organic matter stack and a cell for pig
                    add(EntityDnaItem.getOrganicStack(EntityType.f_20510_))
                    // Organic matter and cell are added as stacks built for one entity type rather
                    // than plain ItemStacks, which is why they were excluded from the regular list
                    // above.
                    add(EntityDnaItem.getCell(EntityType.f_20510_))

                    //Add substrate, cell growth, and mutation potions
                    add(OtherUtil.getPotionStack(ModPotions.SUBSTRATE))
                    add(OtherUtil.getPotionStack(ModPotions.CELL_GROWTH))
                    add(OtherUtil.getPotionStack(ModPotions.MUTATION))
                }

                output.m_246601_(extraItems)
            }
            .m_257652_()
    }
}
