/*
 * Declares the mod's four key bindings, grouped under one controls category and limited to the
 * in-game conflict context.
 */
package melvelio.mods.geneticscompoundvedition.control

import com.mojang.blaze3d.platform.InputConstants

import net.minecraft.client.KeyMapping
import net.minecraftforge.client.settings.KeyConflictContext

object ModKeyMappings {
    /**
     * Translation key that groups every binding here under one heading.
     */
    private const val CATEGORY = "key.geneticscompoundvedition.category"
    
    // -1 leaves the key unbound by default
    val DRAGONS_BREATH = KeyMapping(
        "key.geneticscompoundvedition.dragons_breath",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        -1,
        CATEGORY
    )
    
    /**
     * Unbound by default like DRAGONS_BREATH, so players must assign it.
     */
    val TELEPORT = KeyMapping(
        "key.geneticscompoundvedition.teleport",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        -1,
        CATEGORY
    )
    
    val ACTIVATE_POWER = KeyMapping(
        "key.geneticscompoundvedition.activate_power",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_V,
        CATEGORY
    )
    
    /**
     * Defaults to B, next to ACTIVATE_POWER's V.
     */
    val SECONDARY_POWER = KeyMapping(
        "key.geneticscompoundvedition.secondary_power",
        KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_B,
        CATEGORY
    )
}
