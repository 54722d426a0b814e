// Stand-in for net.minecraft.network.syncher.SynchedEntityData (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

// One store per entity; the server sends its values to the clients' copies of the entity (packAll, assignValues).
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    // Ids continue after the highest id any superclass has handed out, as the host numbers them.
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            int id = 0;
            for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
                Integer n = NEXT_ID.get(c);
                if (n != null) {
                    id = n;
                    break;
                }
            }
            NEXT_ID.put(owner, id + 1);
            return serializer.createAccessor(id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.getId() + " in " + entity.getClass().getName());
        }
        values.put(key.getId(), value);
        accessors.put(key.getId(), key);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.getId())) {
            throw new IllegalArgumentException("Unknown data id " + key.getId() + " for " + entity.getClass().getName());
        }
        return (T) values.get(key.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            values.put(key.getId(), key.getSerializer().copy(value));
        }
    }

    // Every value by id, each copied, as the server sends them to a client.
    public Map<Integer, Object> packAll() {
        Map<Integer, Object> out = new HashMap<>();
        accessors.forEach((id, key) -> out.put(id, copy(key)));
        return out;
    }

    private <T> T copy(EntityDataAccessor<T> key) {
        return key.getSerializer().copy(m_135370_(key));
    }

    // On a client's copy: takes the values the server sent for the ids this entity defines.
    public void assignValues(Map<Integer, Object> packed) {
        packed.forEach((id, value) -> {
            if (values.containsKey(id)) values.put(id, value);
        });
    }
}
