/*
 * Registers two entity types in a DeferredRegister bound to the entity type registry. Each builder
 * runs only when the register fires, and build is passed the same name as the registry id.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.entity.LaserBeamEntity
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity

import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobCategory
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

object ModEntityTypes {
    val ENTITY_TYPE_REGISTRY: DeferredRegister<EntityType<*>> =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "geneticscompoundvedition")

    // Player sized; its attributes are put in event/ModEvents
    val PLAYER_CLONE: RegistryObject<EntityType<PlayerCloneEntity>> = ENTITY_TYPE_REGISTRY.register("player_clone") {
        // MONSTER category with a hitbox 0.6 wide and 1.8 tall; the factory only forwards type and
        // level to the constructor.
        EntityType.Builder.of(EntityType.EntityFactory<PlayerCloneEntity> { type, level -> PlayerCloneEntity(type, level) }, MobCategory.MONSTER)
            .sized(0.6f, 1.8f).build("player_clone")
    }

    // A thin beam tracked as far as it renders (8 chunks = 128 blocks)
    val LASER_BEAM: RegistryObject<EntityType<LaserBeamEntity>> = ENTITY_TYPE_REGISTRY.register("laser_beam") {
        // MISC category with a 0.1 cube hitbox.
        EntityType.Builder.of(EntityType.EntityFactory<LaserBeamEntity> { type, level -> LaserBeamEntity(type, level) }, MobCategory.MISC)
            .sized(0.1f, 0.1f).clientTrackingRange(8).build("laser_beam")
    }
}
