// Stand-in for top.theillusivec4.curios.api.type.capability.ICuriosItemHandler (Curios API for Minecraft 1.20.1 / Forge 47): only the members this project calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraftforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();

    // Adds empty curio slots (a living entity starts with none, as when no slot type is registered).
    void growSlots(int amount);
}
