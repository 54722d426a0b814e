// Stand-in for Forge's NonNullSupplier (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
