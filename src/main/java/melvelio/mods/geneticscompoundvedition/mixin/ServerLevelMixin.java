package melvelio.mods.geneticscompoundvedition.mixin;

import com.mojang.logging.LogUtils;

import java.util.function.BooleanSupplier;

import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopBridge;
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents frozen entities from ticking at ALL.
 *
 * STRATEGY: Instead of preventing movement/AI separately, we prevent the ENTIRE tick.
 *
 * How it works:
 * - Inject at HEAD of tickNonPassenger (where each entity gets ticked)
 * - If entity is frozen, cancel() - entity never moves, eats grass, or loses hunger
 */
@Mixin(value = ServerLevel.class, priority = 1100)
public abstract class ServerLevelMixin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This flag is static, so the banner is logged once per run at error level, by whichever level
     * first ticks an entity.
     */
    private static boolean loggedOnce = false;

    /**
     * Cancel entity tick if frozen by timestop.
     *
     * By canceling at HEAD, frozen entities:
     * - Don't move (no position tick)
     * - Don't eat grass (no AI tick)
     * - Don't lose hunger (no food tick)
     * - Don't do ANYTHING
     */
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void geneticscompoundvedition$freezeEntity(Entity entity, CallbackInfo ci) {
        // Diagnostic: Log once per session
        if (!loggedOnce) {
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            LOGGER.error("[TIMESTOP-MIXIN] ServerLevelMixin IS EXECUTING!");
            LOGGER.error("[TIMESTOP-MIXIN] ========================================");
            loggedOnce = true;
        }

        // Use bridge to restore the frozen state
        boolean isFrozen = TimeStopBridge.handleFrozenEntityTick(entity);

        if (isFrozen) {
            // stopTick runs after the saved state is restored, so it copies the restored values
            // before the tick is cancelled. When the bridge reports false, including on any
            // reflection error, the entity ticks normally.
            TimeStopBridge.stopTick(entity);
            // ABSOLUTE STOP: Cancel the entire tick
            ci.cancel();
        }
    }

    /**
     * Advances the TimeStopManager frame at the start of each server level tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void geneticscompoundvedition$tickFrameAdvance(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        // This runs at the head of the level tick, before any entity in this level is ticked.
        TimeStopManager.INSTANCE.tickFrameAdvance((ServerLevel) (Object) this);
    }
}
