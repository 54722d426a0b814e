// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// Path finding is not rebuilt: no path is ever found, so the navigation is always done.
public class PathNavigation {
    public PathNavigation(Mob mob, Level level) {
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(Entity target, double speed) {
        return false;
    }

    public boolean m_5624_(Entity target, double speed) {
        return moveTo(target, speed);
    }

    public boolean isDone() {
        return true;
    }

    public boolean m_26571_() {
        return isDone();
    }

    public void stop() {
    }

    public void m_26573_() {
        stop();
    }
}
