// Stand-in for net.minecraft.world.entity.MobType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType UNDEFINED = new MobType();
}
