package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects

/**
 * Glowing Eyes (Utility) — PassivePower
 *
 * Grants permanent Night Vision and outlines the player to
 * other players (via the vanilla GLOWING potion effect).
 */
class GlowingEyesPower : PassivePower() {

    override val id: ResourceLocation = OtherUtil.modResource("glowing_eyes")
    override val displayName: MutableComponent = Component.literal("Glowing Eyes")
    override val description: List<MutableComponent> = listOf(
        Component.literal("Permanent Night Vision"),
        Component.literal("Your eyes glow — you appear outlined to other players"),
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/glowing_eyes.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.C
    /**
     * There is a single level, so tick ignores level.
     */
    override val maxLevel: Int = 1

    /**
     * Effects are refreshed every 40 ticks. Night Vision lasts 400 ticks, so it never falls below
     * the 200-tick point where vanilla starts flashing the screen. Glowing lasts 60 ticks, leaving
     * a 20-tick overlap with the next refresh. The flags make both effects ambient, with no
     * particles and no icon.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        // Re-apply effects every 2 seconds to ensure they persist
        if (player.serverLevel().gameTime % 40 != 0L) return

        // Night Vision outlasts the reapply interval so it doesn't flicker
        player.addEffect(MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, false))
        // Glowing outline effect so other players can see the outline
        player.addEffect(MobEffectInstance(MobEffects.GLOWING, 60, 0, true, false, false))
    }

    override fun onEvent(event: PowerTriggerEvent, player: ServerPlayer, level: Int) {
        // No event reactions for this power
    }
}
