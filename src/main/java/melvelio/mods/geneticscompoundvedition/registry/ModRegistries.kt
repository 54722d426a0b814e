package melvelio.mods.geneticscompoundvedition.registry

import net.minecraftforge.eventbus.api.IEventBus
import net.minecraftforge.registries.DeferredRegister

//Class to register deferred registries when the mod is being initialized
object ModRegistries {
    //Every deferred register of the mod that gets registered to the mod bus
    private val REGISTRIES: List<DeferredRegister<*>> = listOf(
        ModItems.ITEMS,
        ModBlocks.BLOCKS,
        ModBlockEntityTypes.BLOCK_ENTITY_REGISTRY,
        ModCreativeModeTabs.TABS_REGISTRY,
        ModAttributes.ATTRIBUTE_REGISTRY,
        ModEntityTypes.ENTITY_TYPE_REGISTRY,
        ModMenuTypes.MENU_TYPE_REGISTRY,
        ModSounds.SOUND_EVENTS_REGISTRY,
        ModEffects.EFFECT_REGISTRY,
        ModPotions.POTION_REGISTRY,
        ModRecipeTypes.RECIPE_TYPES_REGISTRY,
        ModRecipeSerializers.RECIPE_SERIALIZERS_REGISTRY
    )

    /**
     * Call once, with the mod event bus. A DeferredRegister rejects a second bus, and each entry's
     * object is initialized here.
     */
    fun register(modBus: IEventBus) {
        //Register every deferred register to the mod event bus
        REGISTRIES.forEach { it.register(modBus) }
    }

}
