/*
 * Defines an item that a real player uses through to the end, after which removal of that player's
 * power is scheduled 100 ticks later. The remover itself is consumed straight away. m_7203_ calls
 * m_6672_ for the hand. m_5929_ watches the remaining duration and calls m_5551_ itself near the
 * end. m_5551_ filters out non-players, FakePlayer and f_46443_ levels before scheduling the
 * delayed task, which strips the power, changes effects, deals damage and sends
 * SyncPowerDataPacket.
 */
package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level
import net.minecraftforge.common.util.FakePlayer

class CompoundVRemoverItem(properties: Properties) : Item(properties) {
    /**
     * m_8105_ reports 40 for this item, and m_5929_ acts only once the remaining duration is 1 or
     * less.
     */
    override fun m_8105_(pStack: ItemStack): Int = 40

    override fun m_6164_(pStack: ItemStack): UseAnim = UseAnim.BOW

    override fun m_7203_(pLevel: Level, pPlayer: Player, pUsedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val itemStack = pPlayer.m_21120_(pUsedHand)
        pPlayer.m_6672_(pUsedHand)
        return InteractionResultHolder.m_19096_(itemStack)
    }

    override fun m_5929_(pLevel: Level, pLivingEntity: LivingEntity, pStack: ItemStack, pRemainingUseDuration: Int) {
        // The check uses ≤1 rather than 0, and m_5551_ is called with that same value, so
        // m_5551_'s own ≤1 check passes; calls with a larger value do nothing there.
        if (pRemainingUseDuration <= 1) {
            pLivingEntity.m_5810_()
            m_5551_(pStack, pLevel, pLivingEntity, pRemainingUseDuration)
        }
    }

    override fun m_5551_(pStack: ItemStack, pLevel: Level, pLivingEntity: LivingEntity, pTimeCharged: Int) {
        // Both conditions must hold; a non-player entity or a larger value skips everything,
        // consumption included.
        if (pLivingEntity is Player && pTimeCharged <= 1) {
            if (pLivingEntity is FakePlayer)
                return
            // Returning on f_46443_ means only other levels reach the ServerPlayer cast below.
            if (pLevel.f_46443_)
                return
            val player: ServerPlayer = pLivingEntity as ServerPlayer
            // After the delay, the task removes the power and three effects, adds two 100-tick
            // effects and deals 2 damage. Only then does it build SyncPowerDataPacket, so the
            // packet carries the data as it is after removal.
            val level = player.m_9236_()

            // the power is removed 100 ticks after use, if the player is still alive
            SchedulerExtensions.scheduleTaskInTicks(level, 100, action = {
                if (!player.m_6084_())
                    return@scheduleTaskInTicks
                CompoundVData.removePower(player)
                player.m_21195_(MobEffects.f_19606_)
                player.m_21195_(MobEffects.f_19596_)
                player.m_21195_(MobEffects.f_19600_)
                player.m_7292_(MobEffectInstance(MobEffects.f_19604_, 100))
                player.m_7292_(MobEffectInstance(MobEffects.f_19610_, 100))
                player.m_6469_(player.m_269291_().m_269425_(), 2.0f)
                SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)


            })
            // This runs right after scheduling, not inside the task, so the remover is spent even
            // if m_6084_ is false when the task runs 100 ticks later.
            consumeRemover(player, pStack)
        }
    }

    private fun consumeRemover(player: ServerPlayer, stack: ItemStack) {
        // When the f_35937_ flag of m_150110_() is set, the stack is left as it is and no syringe
        // is given.
        if (player.m_150110_().f_35937_)
            return
        stack.m_41774_(1)
        val emptySyringe = ItemStack(ModItems.SYRINGE.get())
        // The empty SYRINGE is first offered to m_36356_; if that returns false, it is passed to
        // m_36176_ with false instead.
        if (!player.m_36356_(emptySyringe))
            player.m_36176_(emptySyringe, false)


    }

}
