// Stand-in for Forge's IForgeMenuType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }

    // Builds the client copy of a menu of this type from the server's extra data.
    @SuppressWarnings("unchecked")
    static <T extends AbstractContainerMenu> T createMenu(MenuType<T> type, int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        MenuType.MenuSupplier<T> supplier = type.getConstructor();
        return supplier instanceof IContainerFactory<?> factory ? ((IContainerFactory<T>) factory).create(windowId, playerInv, extraData) : supplier.create(windowId, playerInv);
    }

    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}
