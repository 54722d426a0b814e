// Stand-in for Forge's NetworkHooks (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class NetworkHooks {
    // Set by the launcher to open the matching screen on the player's client (decode extraData with IForgeMenuType.createMenu).
    public interface ScreenOpener {
        void open(ServerPlayer player, AbstractContainerMenu menu, Component title, byte[] extraData);
    }

    public static ScreenOpener screenOpener;

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.writeLong(pos.asLong()));
    }

    // Creates the server menu (ids run 1..100 as in the host), makes it the player's open menu, then asks the client side to follow.
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        AbstractContainerMenu previous = player.f_36096_;
        int containerId = previous == null ? 1 : previous.containerId % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = containerSupplier.m_7208_(containerId, player.getInventory(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        if (screenOpener != null) screenOpener.open(player, menu, containerSupplier.m_5446_(), extraData.toByteArray());
    }
}
