/*
 * Registers this mod's client-only hooks: four key mappings, renderers for the clone and laser
 * beam entities, a recipe-book category lookup for the incubator recipe type, and item model
 * properties for the syringes. Keys, renderers and the recipe-book finder are registered directly
 * inside their events. Screen registration and item property registration are deferred into client
 * setup's enqueued work. Each item property function returns 1.0 or 0.0, so item models can switch
 * variants from SyringeItem's blood and usage checks.
 */
package melvelio.mods.geneticscompoundvedition.event

import kotlin.jvm.JvmStatic

import melvelio.mods.geneticscompoundvedition.client.renderer.entity.LaserBeamRenderer
import melvelio.mods.geneticscompoundvedition.client.renderer.entity.PlayerCloneRenderer
import melvelio.mods.geneticscompoundvedition.control.ModKeyMappings
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.registry.ModEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import melvelio.mods.geneticscompoundvedition.registry.ModRecipeTypes
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.client.RecipeBookCategories
import net.minecraft.client.renderer.item.ItemProperties
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.EntityRenderersEvent
import net.minecraftforge.client.event.RegisterKeyMappingsEvent
import net.minecraftforge.client.event.RegisterRecipeBookCategoriesEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent

/**
 * The Dist.CLIENT value subscribes these handlers only on the physical client, where renderer and
 * key mapping classes are available.
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.MOD, value = [Dist.CLIENT])
object ClientModEvents {
    @SubscribeEvent
    @JvmStatic
    fun onKeyRegister(event: RegisterKeyMappingsEvent) {
        event.register(ModKeyMappings.DRAGONS_BREATH)
        event.register(ModKeyMappings.TELEPORT)
        event.register(ModKeyMappings.ACTIVATE_POWER)
        event.register(ModKeyMappings.SECONDARY_POWER)
    }

    @SubscribeEvent
    @JvmStatic
    fun onRegisterRenderers(event: EntityRenderersEvent.RegisterRenderers) {
        // Each factory receives the renderer provider context and builds a new renderer, and the
        // entity type suppliers are resolved with get() inside the event.
        event.registerEntityRenderer(
            ModEntityTypes.PLAYER_CLONE.get()
        ){ PlayerCloneRenderer(it) }
        event.registerEntityRenderer(
            ModEntityTypes.LASER_BEAM.get()
        ) { LaserBeamRenderer(it) }
    }

    @SubscribeEvent
    @JvmStatic
    fun onRegisterRecipeBookCategories(event: RegisterRecipeBookCategoriesEvent) {
        // The finder ignores the recipe it is given and returns UNKNOWN for every incubator
        // recipe.
        event.registerRecipeCategoryFinder(
            ModRecipeTypes.INCUBATOR.get()
        ) { RecipeBookCategories.UNKNOWN }
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientSetup(event: FMLClientSetupEvent) {
        // enqueueWork runs the block on the main thread after parallel setup, so screen and item
        // property registration don't run concurrently with other mods' setup.
        event.enqueueWork {
            ModMenuTypes.registerScreens()
            registerItemProperties()
        }
    }

    private fun registerItemProperties() {
        // Level and seed are ignored; for example, a syringe holding blood reports 1.0f, so a
        // model override keyed on "full" applies.
        ItemProperties.register(ModItems.SYRINGE.get(), OtherUtil.modResource("full")) { stack, _, _, _ ->
            if (SyringeItem.hasBlood(stack)) 1.0f else 0.0f
        }

        // The holding entity may be null, for example for a dropped stack, and it is passed
        // straight to SyringeItem.isBeingUsed.
        ItemProperties.register(ModItems.SYRINGE.get(), OtherUtil.modResource("injecting")) { stack, _, entity, _ ->
            if (SyringeItem.isBeingUsed(stack, entity)) 1.0f else 0.0f
        }

        // The remover syringe gets only the "injecting" property, and the metal syringe below gets
        // only "full".
        ItemProperties.register(ModItems.COMPOUND_V_REMOVER_SYRINGE.get(), OtherUtil.modResource("injecting")) { stack, _, entity, _ ->
            if (SyringeItem.isBeingUsed(stack, entity)) 1.0f else 0.0f
        }

        ItemProperties.register(ModItems.METAL_SYRINGE.get(), OtherUtil.modResource("full")) { stack, _, _, _ ->
            if (SyringeItem.hasBlood(stack)) 1.0f else 0.0f
        }
    }
}
