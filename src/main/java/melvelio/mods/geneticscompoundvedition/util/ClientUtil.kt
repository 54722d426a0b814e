package melvelio.mods.geneticscompoundvedition.util

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.client.Minecraft
import net.minecraft.core.RegistryAccess
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.PlayerModelPart

/**
 * Client-only helpers; only reached on the client dist.
 */
object ClientUtil {
    /**
     * The skin layers shearPlayerSkin turned off, so addSkinLayersBack turns on only those and
     * leaves layers the player had switched off themselves.
     */
    private val shearedLayers = mutableSetOf<PlayerModelPart>()

    val localRegistryAccess: RegistryAccess?
        get() = Minecraft.getInstance()?.level?.registryAccess()

    /**
     * Mob Sight: every mob glows for a local player with the mob sight gene.
     */
    @JvmStatic
    fun shouldMobGlow(entity: LivingEntity): Boolean {
        val player = Minecraft.getInstance()?.player ?: return false
        return entity is Mob && GenesData.hasGene(player, ModGenes.MOB_SIGHT)
    }

    /**
     * Turns off the outer skin layers (hat, jacket, sleeves, trouser legs), as a sheared sheep
     * loses its wool. The cape is not part of the skin and stays.
     */
    fun shearPlayerSkin() {
        val options = Minecraft.getInstance().options
        for (part in PlayerModelPart.values()) {
            if (part != PlayerModelPart.CAPE && options.isModelPartEnabled(part)) {
                shearedLayers.add(part)
                options.toggleModelPart(part, false)
            }
        }
    }

    fun addSkinLayersBack() {
        val options = Minecraft.getInstance()?.options ?: return
        shearedLayers.forEach { options.toggleModelPart(it, true) }
        shearedLayers.clear()
    }
}
