// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1f);
    }
}
