// Stand-in for net.minecraft.commands.arguments.item.ItemInput (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.commands.arguments.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// An item and the tag a command gave it.
public class ItemInput {
    private final Item item;
    private final CompoundTag tag;

    public ItemInput(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public Item getItem() {
        return item;
    }

    public ItemStack createItemStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.setTag(tag.copy());
        return stack;
    }

    public String getItemName() {
        return BuiltInRegistries.ITEM.getKey(item) + (tag == null ? "" : tag.toString());
    }
}
