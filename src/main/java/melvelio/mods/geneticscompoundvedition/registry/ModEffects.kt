package melvelio.mods.geneticscompoundvedition.registry

import net.minecraft.world.effect.MobEffect
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries

// The mod's status effects. None is registered yet: the genetics potions (ModPotions) carry no effect.
object ModEffects {
    val EFFECT_REGISTRY: DeferredRegister<MobEffect> = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "geneticscompoundvedition")
}
