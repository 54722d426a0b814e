// Stand-in for net.minecraft.world.item.ArmorItem (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Type type;

    /**
     * No armour material is taken, unlike Minecraft's constructor, so the item gives no defense or
     * toughness.
     */
    public ArmorItem(Type type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    // Used, it is worn, and what was worn in its slot comes into the hand.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // No item-used statistic is awarded here, unlike Minecraft, which awards one on the server
        // when armour is equipped.
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        player.setItemSlot(getEquipmentSlot(), held.copy());
        held.setCount(0);
        return InteractionResultHolder.sidedSuccess(worn.isEmpty() ? held : worn.copy(), level.isClientSide);
    }

    public Type getType() {
        return type;
    }

    public Type m_266204_() {
        return getType();
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public EquipmentSlot m_266308_() {
            return getSlot();
        }
    }
}
