// Stand-in for net.minecraft.world.level.block.state.properties.Property (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return valueClass; }

    public abstract Collection<T> getPossibleValues();

    public Collection<T> m_6908_() { return getPossibleValues(); }

    public String getName(T value) { return value.toString().toLowerCase(java.util.Locale.ROOT); }

    public Optional<T> getValue(String text) {
        for (T v : getPossibleValues()) {
            if (getName(v).equals(text)) return Optional.of(v);
        }
        return Optional.empty();
    }

    /**
     * Only the name is given, so error messages show just that; the game's text also lists the
     * value class and the values.
     */
    @Override
    public String toString() { return name; }
}
