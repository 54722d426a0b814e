// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Attribute attribute) {
        return baseValues.containsKey(attribute);
    }

    public double getBaseValue(Attribute attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getDescriptionId());
        return value;
    }

    public AttributeInstance createInstance(Attribute attribute) {
        return hasAttribute(attribute) ? new AttributeInstance(attribute, getBaseValue(attribute)) : null;
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            baseValues.putAll(from.baseValues);
        }

        public Builder add(Attribute attribute) {
            return add(attribute, attribute.getDefaultValue());
        }

        public Builder add(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            return add(attribute, value);
        }

        /**
         * A builder stays usable after build here; the game's builder throws on any add after
         * build.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }

        public AttributeSupplier m_22265_() {
            return build();
        }
    }
}
