/*
 * Counts kills and broken blocks for players who hold a power, and grants power XP for kills. Both
 * handlers use the same cycle: read the player's CompoundVData, stop unless hasPower() is true,
 * change the counters, then write the data back with setCompoundVData. The kill handler sorts the
 * victim into boss, player or other mob. That same sorting picks both the tracker keys to
 * increment and the PowerUsageContext passed to getXPGain.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.ActivityTracker
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.boss.enderdragon.EnderDragon
import net.minecraft.world.entity.boss.wither.WitherBoss
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object ActivityTrackerEvents {

    @SubscribeEvent
    @JvmStatic
    fun onEntityKilled(event: LivingDeathEvent) {
        // Deaths whose damage source has no ServerPlayer as its entity are ignored.
        val player = event.source.entity as? ServerPlayer ?: return

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) return

        val entity = event.entity
        val isBoss = entity is EnderDragon || entity is WitherBoss
        val isPlayer = entity is ServerPlayer
        // If powerInstance is null even though hasPower() passed, nothing is counted and no XP is
        // given.
        val power = data.powerInstance ?: return

        // The boss test comes first, so a Wither or Ender Dragon counts only as a boss. Every
        // branch also adds to KILLS_TOTAL, so one Wither kill adds 1 to KILLS_BOSS and 1 to
        // KILLS_TOTAL.
        when {
            isBoss -> {
                data.activityTracker.increment(ActivityTracker.KILLS_BOSS)
                data.activityTracker.increment(ActivityTracker.KILLS_TOTAL)
            }

            isPlayer -> {
                data.activityTracker.increment(ActivityTracker.KILLS_PLAYER)
                data.activityTracker.increment(ActivityTracker.KILLS_TOTAL)
            }

            else -> {
                data.activityTracker.increment(ActivityTracker.KILLS_TOTAL)
            }
        }
        // killsWithPower is incremented before the write-back so that it is saved together with
        // the tracker counts.
        data.killsWithPower++
        CompoundVData.setCompoundVData(player, data)

        val xpAmount = when {
            isBoss -> power.getXPGain(PowerUsageContext.killBoss(player))
            isPlayer -> power.getXPGain(PowerUsageContext.killPlayer(player))
            else -> power.getXPGain(PowerUsageContext.killMob(player))
        }

        // XP is granted only after the updated counters have been saved.
        CompoundVData.grantPowerXP(player, xpAmount)
    }

    @SubscribeEvent
    @JvmStatic
    fun onBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player as? ServerPlayer ?: return

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) return

        // Every broken block is counted, whatever its type.
        data.activityTracker.increment(ActivityTracker.BLOCKS_BROKEN)
        CompoundVData.setCompoundVData(player, data)
    }
}
