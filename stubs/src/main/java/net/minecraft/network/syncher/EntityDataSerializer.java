// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public class EntityDataSerializer<T> {
    private final UnaryOperator<T> copier;

    public EntityDataSerializer(UnaryOperator<T> copier) {
        this.copier = copier;
    }

    public T copy(T value) {
        return copier.apply(value);
    }

    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
