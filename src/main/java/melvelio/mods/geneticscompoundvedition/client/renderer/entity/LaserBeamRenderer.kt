/*
 * Draws a laser beam entity as flat quads running from its start point to its end point, tinted
 * with the entity's own colour and lit at full brightness. The render method derives two side
 * vectors, both perpendicular to the beam, and passes each pair of endpoints to addQuad, which
 * writes the four vertices of one quad. A centred beam gets two crossed quads. Otherwise two
 * parallel beams get two quads each. The texture coordinate along the beam advances with the
 * entity's age, so the texture appears to slide along it.
 */
package melvelio.mods.geneticscompoundvedition.client.renderer.entity

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer

import melvelio.mods.geneticscompoundvedition.entity.LaserBeamEntity

import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.phys.Vec3

import org.joml.Matrix4f

import kotlin.math.abs

class LaserBeamRenderer(context: EntityRendererProvider.Context) : EntityRenderer<LaserBeamEntity>(context) {

    /**
     * The geometry treats the entity's render origin as the start point and diff as the offset to
     * the far end. Beams no longer than 0.001 return early, which also keeps diff from being
     * normalised while it is near zero.
     */
    override fun m_7392_(entity: LaserBeamEntity, entityYaw: Float, partialTicks: Float, poseStack: PoseStack, buffer: MultiBufferSource, packedLight: Int) {
        val diff = entity.end.m_82546_(entity.start)
        val length = diff.m_82553_()
        if (length <= 0.001) return

        val forward = diff.m_82541_()
        // When the beam is nearly vertical (unit direction y above 0.98 in size), crossing it with
        // the vertical axis would give an almost zero vector, so the x axis is used as the
        // reference instead.
        val upReference = if (abs(forward.f_82480_) > 0.98) Vec3(1.0, 0.0, 0.0) else Vec3(0.0, 1.0, 0.0)
        // right and up are each THICKNESS (0.06) long, so every quad is 0.12 wide.
        val right = forward.m_82537_(upReference).m_82541_().m_82490_(THICKNESS)
        val up = forward.m_82537_(right).m_82541_().m_82490_(THICKNESS)
        // Advances 0.2 texture lengths per tick, wrapped into [0, 1). For example, age 7 with
        // partialTicks 0.5 gives 1.5 % 1 = 0.5.
        val textureScroll = ((entity.f_19797_ + partialTicks) * 0.2f) % 1.0f
        // The texture repeats every 2 blocks of length. A 10-block beam at scroll 0.5 spans u from
        // 0.5 to 5.5.
        val vEnd = textureScroll + length.toFloat() * 0.5f

        poseStack.m_85836_()
        val matrix = poseStack.m_85850_().m_252922_()
        val consumer = buffer.m_6299_(BEAM_RENDER_TYPE)

        val red = entity.colorR
        val green = entity.colorG
        val blue = entity.colorB
        val alpha = entity.colorA

        if (entity.isCentered) {
            // START_Y_OFFSET lowers both ends by 0.08 below the origin.
            val centeredStart = Vec3(0.0, START_Y_OFFSET, 0.0)
            val centeredEnd = diff.m_82520_(0.0, START_Y_OFFSET, 0.0)
            addQuad(consumer, matrix, centeredStart, centeredEnd, right, textureScroll, vEnd, red, green, blue, alpha)
            addQuad(consumer, matrix, centeredStart, centeredEnd, up, textureScroll, vEnd, red, green, blue, alpha)
        } else {
            // Two parallel beams, one from each eye
            val eyeOffset = forward.m_82537_(upReference).m_82541_().m_82490_(EYE_SEPARATION)
            // eyeOffset is the unit side vector scaled to EYE_SEPARATION (0.12), so the two beams
            // are drawn 0.24 apart.
            val baseStart = Vec3(0.0, START_Y_OFFSET, 0.0)
            val baseEnd = diff.m_82520_(0.0, START_Y_OFFSET, 0.0)
            val leftStart = baseStart.m_82546_(eyeOffset)
            val leftEnd = baseEnd.m_82546_(eyeOffset)
            val rightStart = baseStart.m_82549_(eyeOffset)
            val rightEnd = baseEnd.m_82549_(eyeOffset)

            addQuad(consumer, matrix, leftStart, leftEnd, right, textureScroll, vEnd, red, green, blue, alpha)
            addQuad(consumer, matrix, leftStart, leftEnd, up, textureScroll, vEnd, red, green, blue, alpha)
            addQuad(consumer, matrix, rightStart, rightEnd, right, textureScroll, vEnd, red, green, blue, alpha)
            addQuad(consumer, matrix, rightStart, rightEnd, up, textureScroll, vEnd, red, green, blue, alpha)
        }

        // Pops the level pushed before the vertices were written, so later renderers see an
        // unchanged pose stack.
        poseStack.m_85849_()
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight)
    }

    /**
     * Writes the corners in the order start+offset, end+offset, end-offset, start-offset. u runs
     * along the beam from u0 to u1, and v runs across it from 0 to 1. Every vertex gets the same
     * upward normal and FULL_BRIGHT light, so packedLight from render has no effect on the beam.
     */
    private fun addQuad(consumer: VertexConsumer, matrix: Matrix4f, start: Vec3, end: Vec3, offset: Vec3, u0: Float, u1: Float, red: Float, green: Float, blue: Float, alpha: Float) {
        val light = FULL_BRIGHT
        val p1 = start.m_82549_(offset)
        val p2 = end.m_82549_(offset)
        val p3 = end.m_82546_(offset)
        val p4 = start.m_82546_(offset)
        consumer.m_252986_(matrix, p1.f_82479_.toFloat(), p1.f_82480_.toFloat(), p1.f_82481_.toFloat()).m_85950_(red, green, blue, alpha).m_7421_(u0, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0f, 1.0f, 0.0f).m_5752_()
        consumer.m_252986_(matrix, p2.f_82479_.toFloat(), p2.f_82480_.toFloat(), p2.f_82481_.toFloat()).m_85950_(red, green, blue, alpha).m_7421_(u1, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0f, 1.0f, 0.0f).m_5752_()
        consumer.m_252986_(matrix, p3.f_82479_.toFloat(), p3.f_82480_.toFloat(), p3.f_82481_.toFloat()).m_85950_(red, green, blue, alpha).m_7421_(u1, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0f, 1.0f, 0.0f).m_5752_()
        consumer.m_252986_(matrix, p4.f_82479_.toFloat(), p4.f_82480_.toFloat(), p4.f_82481_.toFloat()).m_85950_(red, green, blue, alpha).m_7421_(u0, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0f, 1.0f, 0.0f).m_5752_()
    }

    override fun m_5478_(entity: LaserBeamEntity): ResourceLocation = TEXTURE

    companion object {
        private val TEXTURE: ResourceLocation = ResourceLocation("minecraft", "textures/misc/white.png")
        /**
         * Built once from the plain texture and shared by every beam.
         */
        private val BEAM_RENDER_TYPE: RenderType = RenderType.m_234338_(TEXTURE)
        private const val THICKNESS = 0.06
        private const val RED = 1.0f
        private const val GREEN = 0.15f
        private const val BLUE = 0.15f
        private const val ALPHA = 0.85f
        private const val FULL_BRIGHT = 15728880
        private const val EYE_SEPARATION = 0.12
        private const val START_Y_OFFSET = -0.08
    }
}
