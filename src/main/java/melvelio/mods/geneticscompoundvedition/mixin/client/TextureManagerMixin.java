package melvelio.mods.geneticscompoundvedition.mixin.client;

import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TextureManager.class, priority = 1100)
public class TextureManagerMixin {

    /**
     * Prevent the animated textures' `tick()` during TimeStop zone
     * This stops block animations (water, lava, etc.) from advancing frames
     */
    @Inject(
            method = "tick",
            at = @At("HEAD"),
            cancellable = true
    )
    private void geneticscompoundvedition$freezeAnimatedTextures(CallbackInfo ci) {
        // Check if player is inside TimeStop zone
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player, textures always advance.
        if (player == null) return;

        // The check uses the player's position, so animations freeze across the whole screen,
        // including blocks outside the zone, while the player is inside.
        boolean inTimestop = TimeStopBridge.isInTimestopRange(
                Minecraft.m_91087_().f_91073_,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_()
        );

        // Cancelling at HEAD skips the entire TextureManager tick, so every tickable texture
        // stops, not just block animations.
        if (inTimestop) {
            // Cancel animated texture tick to stop lava/water/fire animations
            ci.cancel();
        }
    }
}
