package melvelio.mods.geneticscompoundvedition.scheduler

import net.minecraft.world.level.Level
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Runs actions a number of server ticks later. A task is due after the end of its last tick;
 * tasks scheduled by a running task start counting at the next tick.
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition", bus = Mod.EventBusSubscriber.Bus.FORGE)
object SchedulerExtensions {
    private class Task(var ticksLeft: Int, val action: () -> Unit)

    private val tasks = mutableListOf<Task>()

    fun scheduleTaskInTicks(level: Level, ticks: Int, action: () -> Unit) {
        synchronized(tasks) { tasks.add(Task(ticks, action)) }
    }

    // Same JVM signature as the plain form, hence its own JVM name.
    @JvmName("scheduleTaskInTicksOn")
    fun Level.scheduleTaskInTicks(ticks: Int, action: () -> Unit) = scheduleTaskInTicks(this, ticks, action)

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val due = synchronized(tasks) {
            tasks.forEach { it.ticksLeft-- }
            tasks.filter { it.ticksLeft <= 0 }.also { tasks.removeAll(it) }
        }
        due.forEach { it.action() }
    }
}
