package melvelio.mods.geneticscompoundvedition.mixin.client;

import com.mojang.logging.LogUtils;

import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * The ModifyArg index 1 picks the float after LightTexture in renderSnowAndRain. The stored value
 * is per renderer instance and lives across frames.
 */
@Mixin(value = LevelRenderer.class, priority = 1100)
public class LevelRendererMixin {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean loggedOnce = false;

    // Store the partialTick from when we were OUTSIDE the timestop zone
    @Unique
    private float geneticscompoundvedition$frozenPartialTick = 0.0f;

    /**
     * Freeze rain/snow precipitation during timestop.
     * We REPEAT the partialTick from when we weren't in the timestop zone,
     * so precipitation is rendered at the same positions.
     */
    @ModifyArg(
            method = "renderLevel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/LevelRenderer;renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V"
            ),
            index = 1
    )
    private float geneticscompoundvedition$freezeRainPartialTick(float partialTick) {
        if (!loggedOnce) {
            LOGGER.info("[TIMESTOP-RAIN] LevelRendererMixin IS LOADED!");
            loggedOnce = true;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            // With no player, the live value is still stored, so a later freeze starts from a
            // recent partialTick rather than the initial 0.0f.
            geneticscompoundvedition$frozenPartialTick = partialTick;
            return partialTick;
        }

        // Range is judged at the local player's position, so all precipitation freezes while the
        // player stands inside the zone.
        boolean inTimestop = TimeStopBridge.isInTimestopRange(
                Minecraft.m_91087_().f_91073_,
                player.m_20185_(), player.m_20186_(), player.m_20189_()
        );

        // While in range the stored value is never overwritten, so every frame repeats the last
        // pre-freeze partialTick. If the player is already in range on the first call, 0.0f is
        // used.
        if (!inTimestop) {
            // Update the stored value with current partialTick
            geneticscompoundvedition$frozenPartialTick = partialTick;
            return partialTick;
        } else {
            // In timestop: use the LAST partialTick from when we weren't frozen
            // This causes the rain to appear at the exact same positions
            return geneticscompoundvedition$frozenPartialTick;
        }
    }
}
