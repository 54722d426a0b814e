package melvelio.mods.geneticscompoundvedition.gene.behavior

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.world.entity.animal.Bee

object MobGenes {
    /**
     * Pollinating ticks after which a bee counts as done (BeePollinateGoalMixin): half the vanilla
     * 400 with the fast pollinator gene; without it the vanilla check alone decides.
     */
    @JvmStatic
    fun beeRequiredPollinationTime(bee: Bee): Int = if (GenesData.hasGene(bee, ModGenes.FAST_POLLINATOR)) 200 else Int.MAX_VALUE
}
