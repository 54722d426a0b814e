/*
 * Holds general Forge handlers. One registers the CompoundV command tree, one cancels fall events
 * for players assigned the flight power, and one cancels hurt events for entities that
 * IntangibilityHelper reports as intangible.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import com.mojang.brigadier.CommandDispatcher
import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.command.CompoundVCommand
import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.commands.CommandSourceStack
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.event.RegisterCommandsEvent
import net.minecraftforge.event.entity.living.LivingFallEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object ModEvents {

    @SubscribeEvent
    @JvmStatic
    fun onRegisterCommands(event: RegisterCommandsEvent) {
        // Runs whenever the server builds its command dispatcher.
        val dispatcher: CommandDispatcher<CommandSourceStack> = event.dispatcher
        CompoundVCommand.register(dispatcher)
    }

    @SubscribeEvent
    @JvmStatic
    fun onLivingFall(event: LivingFallEvent) {

        val player = event.entity as? ServerPlayer ?: return

        val data = CompoundVData.getCompoundVData(player)

        // Only the assigned power id is checked, not hasPower() or powerInstance, so any player
        // with this id skips fall handling.
        val isFlightPower = data.assignedPower == OtherUtil.modResource("flight")

        if (isFlightPower) {
            // Cancelling the fall event skips fall processing, so no fall damage is taken.
            event.isCanceled = true
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLivingHurt(event: LivingHurtEvent) {

        // This applies to any living entity, not only players.
        val victim = event.entity
        if (!IntangibilityHelper.isIntangible(victim)) {
            return
        }

        // The hurt event is cancelled whatever the damage source, so no damage is applied.
        event.isCanceled = true
    }
}
