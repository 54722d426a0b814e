// Stand-in for Forge's RenderLivingEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

// M is the renderer's model type; the stand-in draws nothing, so only the entity and the pose stack are carried.
public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final PoseStack poseStack;
    private final float partialTick;

    public RenderLivingEvent(T entity, PoseStack poseStack, float partialTick) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public T getEntity() {
        return entity;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public float getPartialTick() {
        return partialTick;
    }

    @Cancelable
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity, PoseStack poseStack, float partialTick) {
            super(entity, poseStack, partialTick);
        }
    }

    public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack poseStack, float partialTick) {
            super(entity, poseStack, partialTick);
        }
    }
}
