// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97735_;
    protected int f_97736_;
    protected int titleLabelX = 8;
    protected int f_97729_ = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventory = playerInventory;
        this.inventoryLabelY = f_97727_ - 94;
    }

    public T getMenu() { return f_97732_; }
    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
    public int getXSize() { return f_97726_; }
    public int getYSize() { return f_97727_; }

    @Override
    protected void init() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Slots, their items and the hover highlight are never drawn in this stub, unlike
        // Minecraft, which draws them between the widgets and the labels.
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate((float) f_97735_, (float) f_97736_, 0.0f);
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { renderBg(graphics, partialTick, mouseX, mouseY); }
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(f_96547_, f_96539_, titleLabelX, f_97729_, 0x404040, false);
        graphics.drawString(f_96547_, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    // Shows the hovered slot's item tooltip (name, the item's lines, Forge's ItemTooltipEvent).
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The tooltip shows even while an item is carried on the cursor, unlike Minecraft, which
        // shows it only when the cursor is empty.
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6657_() && m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                graphics.renderComponentTooltip(f_96547_, slot.getItem().getTooltipLines(f_96541_.f_91074_, TooltipFlag.NORMAL), mouseX, mouseY);
                return;
            }
        }
    }

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - f_97735_;
        double my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
