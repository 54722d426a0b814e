// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> AMBIENT_CAVE = registerForHolder("ambient.cave");
    public static final Holder.Reference<SoundEvent> f_11689_ = AMBIENT_CAVE;
    public static final SoundEvent ARROW_SHOOT = register("entity.arrow.shoot");
    public static final SoundEvent f_11686_ = ARROW_SHOOT;
    public static final SoundEvent BLAZE_SHOOT = register("entity.blaze.shoot");
    public static final SoundEvent f_11705_ = BLAZE_SHOOT;
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent f_11736_ = BEACON_ACTIVATE;
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient");
    public static final SoundEvent f_11737_ = BEACON_AMBIENT;
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent f_11738_ = BEACON_DEACTIVATE;
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent f_11739_ = BEACON_POWER_SELECT;
    public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty");
    public static final SoundEvent f_11805_ = BUCKET_EMPTY;
    public static final SoundEvent BONE_MEAL_USE = register("item.bone_meal.use");
    public static final SoundEvent f_11839_ = BONE_MEAL_USE;
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent f_11852_ = ENDERMAN_TELEPORT;
    public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
    public static final SoundEvent f_11871_ = EVOKER_CAST_SPELL;
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("entity.firework_rocket.launch");
    public static final SoundEvent f_11893_ = FIREWORK_ROCKET_LAUNCH;
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("entity.firework_rocket.blast");
    public static final SoundEvent f_11898_ = FIREWORK_ROCKET_BLAST;
    public static final SoundEvent GENERIC_EXPLODE = register("entity.generic.explode");
    public static final SoundEvent f_11913_ = GENERIC_EXPLODE;
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("entity.illusioner.mirror_move");
    public static final SoundEvent f_11983_ = ILLUSIONER_MIRROR_MOVE;
    public static final SoundEvent ITEM_BREAK = register("entity.item.break");
    public static final SoundEvent f_12018_ = ITEM_BREAK;
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent f_12019_ = ITEM_PICKUP;
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
    public static final SoundEvent f_12089_ = LIGHTNING_BOLT_IMPACT;
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12090_ = LIGHTNING_BOLT_THUNDER;
    public static final SoundEvent TOTEM_USE = register("item.totem.use");
    public static final SoundEvent f_12513_ = TOTEM_USE;
    public static final SoundEvent AZALEA_LEAVES_PLACE = register("block.azalea_leaves.place");
    public static final SoundEvent f_144074_ = AZALEA_LEAVES_PLACE;
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent f_144243_ = AMETHYST_BLOCK_CHIME;
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate");
    public static final SoundEvent f_144245_ = AMETHYST_BLOCK_RESONATE;
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");
    public static final SoundEvent ZOMBIE_INFECT = register("entity.zombie.infect");

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }
}
