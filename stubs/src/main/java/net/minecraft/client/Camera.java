// Stand-in for net.minecraft.client.Camera (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
}
