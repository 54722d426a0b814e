/*
 * Renders a clone entity with the player model and adds armour and held-item layers, so these draw
 * together with the body. The texture is the skin looked up from the entity's game profile through
 * the client's skin manager. When the profile is null, the default player skin is used instead.
 * Drawing is handed to the humanoid mob renderer in both branches of render.
 */
package melvelio.mods.geneticscompoundvedition.client.renderer.entity

import com.mojang.authlib.GameProfile
import com.mojang.blaze3d.vertex.PoseStack

import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity

import net.minecraft.client.Minecraft
import net.minecraft.client.model.HumanoidModel
import net.minecraft.client.model.PlayerModel
import net.minecraft.client.model.geom.ModelLayers
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.HumanoidMobRenderer
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer
import net.minecraft.client.resources.DefaultPlayerSkin
import net.minecraft.client.resources.SkinManager
import net.minecraft.resources.ResourceLocation

/**
 * The model is built in the companion because it is needed before the superclass constructor runs.
 * The shadow radius is 0.5.
 */
class PlayerCloneRenderer(context: EntityRendererProvider.Context) : HumanoidMobRenderer<PlayerCloneEntity, PlayerModel<PlayerCloneEntity>>(context, createPlayerModel(context), 0.5f) {

    init {
        // Layers draw in the order they are added, so armour comes before the held item.
        m_115326_(HumanoidArmorLayer(
            this,
            HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
            HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
            context.m_266367_()
        ))
        m_115326_(ItemInHandLayer(this, context.m_234598_()))
    }

    override fun m_5478_(entity: PlayerCloneEntity): ResourceLocation {
        // A null gameProfile falls back to the default skin instead of making a lookup.
        return entity.gameProfile?.let { getPlayerSkin(it) } ?: DefaultPlayerSkin.m_118626_()
    }

    override fun m_7392_(entity: PlayerCloneEntity, entityYaw: Float, partialTicks: Float, poseStack: PoseStack, buffer: MultiBufferSource, packedLight: Int) {
        if (!entity.isFriendly) {
            poseStack.m_85836_()
            poseStack.m_85841_(1.0f, 1.0f, 1.0f)
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight)
            poseStack.m_85849_()
        } else {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight)
        }
    }

    companion object {
        private fun createPlayerModel(context: EntityRendererProvider.Context): PlayerModel<PlayerCloneEntity> {
            // The false flag selects the wide-armed player model, so every clone uses it whatever
            // skin it has.
            return PlayerModel(context.m_174023_(ModelLayers.f_171162_), false)
        }

        private fun getPlayerSkin(profile: GameProfile): ResourceLocation {
            // The skin lookup runs each time the texture is requested and goes through the current
            // client instance.
            val minecraft = Minecraft.m_91087_()
            val skinManager: SkinManager = minecraft.m_91109_()
            return skinManager.m_240306_(profile)
        }
    }

}
