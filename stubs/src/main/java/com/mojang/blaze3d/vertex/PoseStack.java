// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void m_85837_(double x, double y, double z) { translate(x, y, z); }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose last = poses.getLast();
        last.pose.scale(x, y, z);
        // Inverts the normal even for an equal positive scale, which Minecraft leaves untouched,
        // and skips its cube-root normalising.
        last.normal.scale(1.0f / x, 1.0f / y, 1.0f / z);
    }
    public void m_85841_(float x, float y, float z) { scale(x, y, z); }

    public void mulPose(Quaternionf rotation) {
        Pose last = poses.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }
    public void m_85836_() { pushPose(); }

    public void popPose() { poses.removeLast(); }
    public void m_85849_() { popPose(); }

    public Pose last() { return poses.getLast(); }
    public Pose m_85850_() { return last(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
