// Stand-in for net.minecraft.world.item.BowItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

// Drawn while use is held (with an arrow in a hand or the inventory, or in creative); released, it shoots an arrow
// where the player looks at up to 3 blocks a tick, faster the longer it was drawn (full after 20 ticks).
public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        if (!player.getAbilities().f_35937_ && findArrow(player).isEmpty()) return InteractionResultHolder.fail(bow);
        player.m_6672_(hand);
        return InteractionResultHolder.consume(bow);
    }

    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int remainingTicks) {
        if (!(entity instanceof Player player)) return;
        ItemStack arrows = findArrow(player);
        boolean creative = player.getAbilities().f_35937_;
        if (arrows.isEmpty() && !creative) return;
        float power = getPowerForTime(getUseDuration(bow) - remainingTicks);
        if (power < 0.1F) return;
        if (!level.isClientSide) {
            Arrow arrow = new Arrow(level, player);
            arrow.setDeltaMovement(player.getLookAngle().scale(power * 3.0F));
            bow.hurtAndBreak(1, player);
            level.addFreshEntity(arrow);
        }
        if (!creative) arrows.shrink(1);
    }

    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        return Math.min(1.0F, (f * f + f * 2.0F) / 3.0F);
    }

    private static ItemStack findArrow(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(Items.ARROW)) return player.getItemInHand(hand);
        }
        for (ItemStack stack : player.getInventory().f_35974_) {
            if (stack.is(Items.ARROW)) return stack;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public int getUseDuration(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }
}
