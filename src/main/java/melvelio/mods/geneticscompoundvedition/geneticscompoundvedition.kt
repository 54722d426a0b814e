/*
 * Serves as the Forge mod entry point. On construction it wires registries and mod-bus listeners,
 * forces TimeStopHandler to load, and registers client and common config specs. Packet channels
 * and ingredient types are registered later, during common setup, and brewing recipes are
 * registered last, on the main thread.
 */
package melvelio.mods.geneticscompoundvedition

import melvelio.mods.geneticscompoundvedition.compoundv.event.TimeStopHandler
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.config.ClientConfig
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.event.ModEvents
import melvelio.mods.geneticscompoundvedition.packet.ModPacketHandler
import melvelio.mods.geneticscompoundvedition.recipe.BrewingRecipes
import melvelio.mods.geneticscompoundvedition.registry.ModIngredientTypes
import melvelio.mods.geneticscompoundvedition.registry.ModRegistries
import net.minecraftforge.fml.ModLoadingContext
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.config.ModConfig
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

@Mod(geneticscompoundvedition.ID)
class geneticscompoundvedition {

    companion object {
        const val ID = "geneticscompoundvedition"
        val LOGGER: Logger = LogManager.getLogger(ID)
    }

    init {
        val modBus = FMLJavaModLoadingContext.get().modEventBus
        // 寄存器注册
        ModRegistries.register(modBus)
        // 监听数据包注册种类事件
        modBus.addListener(ModEvents::onNewDataPackRegistry)
        // 监听属性注册
        modBus.addListener(ModEvents::onEntityAttributeCreation)
        // 监听属性修改
        modBus.addListener(ModEvents::onEntityAttributeModification)
        // 通用设置
        modBus.addListener(this::onCommonSetup)
        // 强制类加载
        TimeStopHandler.toString()
        LOGGER.info("TimeStopHandler event subscriber initialized")
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.CONFIG_SPEC)
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ServerConfig.CONFIG_SPEC)
    }

    /**
     * Forge fires common setup on the mod bus after construction, so registrations here come after
     * the registries and configs set up in init.
     */
    private fun onCommonSetup(event: FMLCommonSetupEvent) {
        ModPacketHandler.register()
        ModPackets.register()
        ModIngredientTypes.register()
        // Common setup runs in parallel with other mods, and enqueueWork defers brewing recipe
        // registration to the main thread after that phase.
        event.enqueueWork { BrewingRecipes.register() }
    }
}
