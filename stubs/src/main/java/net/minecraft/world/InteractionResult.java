// Stand-in for net.minecraft.world.InteractionResult (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    public boolean shouldSwing() {
        return this == SUCCESS;
    }

    // The client side swings the arm (SUCCESS); the server only reports the action as used (CONSUME).
    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }

    public static InteractionResult m_19078_(boolean isClientSide) {
        return sidedSuccess(isClientSide);
    }
}
