package melvelio.mods.geneticscompoundvedition.registry

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.RangedAttribute
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent
import net.minecraftforge.event.entity.living.LootingLevelEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

/**
 * The mod's attributes (put on entities in event/ModEvents) and where they take effect; genes
 * raise them through their attribute modifiers.
 */
@Mod.EventBusSubscriber(modid = "geneticscompoundvedition")
object ModAttributes {
    val ATTRIBUTE_REGISTRY: DeferredRegister<Attribute> = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "geneticscompoundvedition")

    private fun register(name: String, default: Double): RegistryObject<Attribute> = ATTRIBUTE_REGISTRY.register(name) {
        RangedAttribute("attribute.name.geneticscompoundvedition.$name", default, 0.0, 1024.0).setSyncable(true)
    }

    // Multiplies a player's block breaking speed
    val EFFICIENCY = register("efficiency", 1.0)

    // Looting levels an entity has on every kill, on top of its weapon's
    val BASE_LOOTING = register("base_looting", 0.0)

    // Multiplies the experience an entity drops when it dies
    val XP_DROP_MULTIPLIER = register("xp_drop_multiplier", 1.0)

    private fun valueOf(entity: LivingEntity?, attribute: RegistryObject<Attribute>): Double? = entity?.getAttribute(attribute.get())?.value

    @SubscribeEvent
    @JvmStatic
    fun onBreakSpeed(event: PlayerEvent.BreakSpeed) {
        valueOf(event.entity, EFFICIENCY)?.let { event.newSpeed *= it.toFloat() }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLootingLevel(event: LootingLevelEvent) {
        valueOf(event.damageSource?.entity as? LivingEntity, BASE_LOOTING)?.let { event.lootingLevel += it.toInt() }
    }

    @SubscribeEvent
    @JvmStatic
    fun onExperienceDrop(event: LivingExperienceDropEvent) {
        valueOf(event.entity, XP_DROP_MULTIPLIER)?.let { event.droppedExperience = (event.droppedExperience * it).toInt() }
    }
}
