// Stand-in for Forge's ICapabilityProvider (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

// Entity, BlockEntity and ItemStack implement this; a holder that offers a capability overrides the two-argument form.
public interface ICapabilityProvider {
    default <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return LazyOptional.empty();
    }

    default <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
