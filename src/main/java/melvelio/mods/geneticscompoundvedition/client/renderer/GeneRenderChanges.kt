/*
 * Changes how living entities are drawn based on their genes, and each Pre handler has a Post
 * handler that undoes its change. Entities clinging to a ceiling are drawn upside down, and
 * mob-sight targets glow only while they render; their earlier glow state is restored afterwards.
 */
package melvelio.mods.geneticscompoundvedition.client.renderer

import com.mojang.blaze3d.vertex.PoseStack

import java.util.WeakHashMap

import melvelio.mods.geneticscompoundvedition.gene.behavior.OtherGenes
import melvelio.mods.geneticscompoundvedition.util.ClientUtil

import net.minecraft.world.entity.LivingEntity
import net.minecraftforge.client.event.RenderLivingEvent

object GeneRenderChanges {

    fun spiderClimbFlip(event: RenderLivingEvent.Pre<*, *>) {
        val liv: LivingEntity = event.entity
        val ms: PoseStack = event.poseStack
        // The condition must give the same answer in the matching Post event, or the pushed pose
        // would not be popped.
        if (OtherGenes.shouldClingToCeiling(liv)) {
            ms.m_85836_()
            ms.m_85837_(0.0, liv.m_20206_().toDouble(), 0.0)
            ms.m_85841_(1.0f, -1.0f, 1.0f)
        }
    }

    fun spiderClimbFlipPost(event: RenderLivingEvent.Post<*,*>) {
        val liv: LivingEntity = event.entity
        val ms: PoseStack = event.poseStack
        if (OtherGenes.shouldClingToCeiling(liv)) {
            ms.m_85849_()
        }
    }


    /**
     * Weak keys let entities be collected even if a Post event never removes them.
     */
    private val mobSightGlowState = WeakHashMap<Any, Boolean>()

    fun mobSightGlow(event: RenderLivingEvent.Pre<*, *>) {
        val liv: LivingEntity = event.entity
        val shouldGlow = ClientUtil.shouldMobGlow(liv)
        if (!shouldGlow && !liv.m_142038_()) return

        mobSightGlowState[liv] = liv.m_142038_()
        if (shouldGlow) {
            liv.m_146915_(true)
        }
    }

    fun mobSightGlowPost(event: RenderLivingEvent.Post<*, *>) {
        val liv: LivingEntity = event.entity
        val previous = mobSightGlowState.remove(liv) ?: return
        liv.m_146915_(previous)
    }
}
