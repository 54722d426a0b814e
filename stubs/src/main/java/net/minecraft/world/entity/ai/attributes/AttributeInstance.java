// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double m_22115_() {
        return getBaseValue();
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public void m_22100_(double value) {
        setBaseValue(value);
    }

    public AttributeModifier getModifier(UUID id) {
        return modifiers.get(id);
    }

    public AttributeModifier m_22111_(UUID id) {
        return getModifier(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.getId(), modifier);
    }

    // Saved modifiers are not written anywhere in this stand-in, so both kinds live the same way.
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public void m_22125_(AttributeModifier modifier) {
        addPermanentModifier(modifier);
    }

    public void removeModifier(UUID id) {
        modifiers.remove(id);
    }

    public void m_22120_(UUID id) {
        removeModifier(id);
    }

    // Base plus additions, then each MULTIPLY_BASE adds a share of that sum, then each MULTIPLY_TOTAL scales the result.
    public double getValue() {
        double sum = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) sum += m.getAmount();
        }
        double value = sum;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += sum * m.getAmount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.getAmount();
        }
        return attribute.sanitizeValue(value);
    }
}
