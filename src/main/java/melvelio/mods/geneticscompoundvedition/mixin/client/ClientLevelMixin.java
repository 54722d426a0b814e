/*
 * Hooks client-side ticking of each non-passenger entity. Before the vanilla tick runs, it asks
 * TimeStopBridge whether the entity is in a timestop. If so, it calls stopTick on that entity and
 * cancels the vanilla tick; otherwise the tick proceeds normally. A one-time log line confirms the
 * injection is active.
 */
package melvelio.mods.geneticscompoundvedition.mixin.client;

import com.mojang.logging.LogUtils;

import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopBridge;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientLevel.class, priority = 1100)
public abstract class ClientLevelMixin {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The flag is static, so it is shared across all ClientLevel instances and the banner prints
     * once per class load, not once per level.
     */
    private static boolean loggedOnce = false;

    /**
     * Prevents entity ticking during TimeStop zone
     * This is the CLIENT-SIDE entity ticking method
     */
    @Inject(
            method = "tickNonPassenger",
            at = @At("HEAD"),
            cancellable = true
    )
    private void geneticscompoundvedition$freezeEntityClient(Entity entity, CallbackInfo ci) {
        if (!loggedOnce) {
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            LOGGER.error("[TIMESTOP-MIXIN] ClientLevelMixin IS EXECUTING!");
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            loggedOnce = true;
        }

        // This result alone decides whether the vanilla entity tick is skipped for this call.
        boolean inTimestop = TimeStopBridge.handleFrozenEntityTick(entity);

        if (inTimestop) {
            // The cancelled injection means this bridge call is the only per-tick handling the
            // frozen entity receives here.
            TimeStopBridge.stopTick(entity);

            // Cancel entity ticking completely
            ci.cancel();
        }
    }
}
