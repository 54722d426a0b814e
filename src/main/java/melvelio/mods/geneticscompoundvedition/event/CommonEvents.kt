/*
 * Handles game events on the Forge bus. It registers commands and adds the EntityGenes and
 * GeneRequirements reload listeners, so their data reloads with data packs. It also ties
 * PocketDimensionSavedData to the load and save of one level. Both level handlers keep only
 * ServerLevel instances whose m_46472_ equals Level.f_46428_, so the server-wide data is reached
 * through that single level.
 */
package melvelio.mods.geneticscompoundvedition.event

import kotlin.jvm.JvmStatic

import melvelio.mods.geneticscompoundvedition.command.ModCommands
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionSavedData
import melvelio.mods.geneticscompoundvedition.data.EntityGenes
import melvelio.mods.geneticscompoundvedition.data.GeneRequirements

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraftforge.event.AddReloadListenerEvent
import net.minecraftforge.event.RegisterCommandsEvent
import net.minecraftforge.event.level.LevelEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(modid = "geneticscompoundvedition")
object CommonEvents {
    @SubscribeEvent
    @JvmStatic
    fun onRegisterCommandsEvent(event: RegisterCommandsEvent) {
        ModCommands.register(event.dispatcher)
    }

    @SubscribeEvent
    @JvmStatic
    fun addReloadListeners(event: AddReloadListenerEvent) {
        // Fresh listener instances are created each time the event fires.
        event.addListener(EntityGenes())
        event.addListener(GeneRequirements())
    }

    @SubscribeEvent
    @JvmStatic
    fun onLevelLoad(event: LevelEvent.Load) {
        val level = event.level as? ServerLevel ?: return

        // Other levels are skipped, so the data isn't fetched once per loaded level.
        if (level.m_46472_() != Level.f_46428_) return

        val server = level.m_7654_()
        PocketDimensionSavedData.getOrCreate(server)
    }

    @SubscribeEvent
    @JvmStatic
    fun onLevelSave(event: LevelEvent.Save) {
        val level = event.level as? ServerLevel ?: return

        if (level.m_46472_() != Level.f_46428_) return

        val server = level.m_7654_()
        // getOrCreate also covers a save arriving without a prior load.
        PocketDimensionSavedData.getOrCreate(server).m_77762_()
    }
}
