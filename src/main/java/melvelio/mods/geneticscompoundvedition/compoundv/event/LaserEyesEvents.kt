/*
 * Cooks the raw meat and fish dropped by an entity that a laser hit recently. It reads three
 * persistentData tags: the hit level, the hit tick and the hitting player's UUID. Drops are
 * converted only if the level is at least 3, the death comes within 40 ticks of the hit, and the
 * killer, when there is one, matches the stored UUID.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraftforge.event.entity.living.LivingDropsEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object LaserEyesEvents {

    private const val LASER_HIT_TICK_TAG = "laser_hit_tick"
    private const val LASER_HIT_LEVEL_TAG = "laser_hit_level"
    private const val LASER_HIT_PLAYER_TAG = "laser_hit_player"

    // Signal is valid for ~2 seconds
    private const val MAX_TAG_AGE_TICKS = 40L

    /**
     * Maps raw items to cooked ones. Any item that is not a key here drops unchanged.
     */
    private val cookedMap = mapOf(
        Items.BEEF       to Items.COOKED_BEEF,
        Items.PORKCHOP   to Items.COOKED_PORKCHOP,
        Items.CHICKEN    to Items.COOKED_CHICKEN,
        Items.MUTTON     to Items.COOKED_MUTTON,
        Items.RABBIT     to Items.COOKED_RABBIT,
        Items.COD        to Items.COOKED_COD,
        Items.SALMON     to Items.COOKED_SALMON
    )

    @SubscribeEvent
    @JvmStatic
    fun onLivingDrops(event: LivingDropsEvent) {
        val entity = event.entity

        val persistent = entity.persistentData
        // Without the level tag the entity was never laser-tagged.
        if (!persistent.contains(LASER_HIT_LEVEL_TAG)) return
        val hitLevel = persistent.getInt(LASER_HIT_LEVEL_TAG)
        if (hitLevel < 3) return
        val hitTick = persistent.getLong(LASER_HIT_TICK_TAG)
        val currentTick = entity.level().gameTime

        // For example, a hit at tick 1000 still counts at tick 1040 (an age of 40), but not at
        // tick 1041.
        if (currentTick - hitTick > MAX_TAG_AGE_TICKS) return

        val killer = event.source.entity
        val hitUUIDString = persistent.getString(LASER_HIT_PLAYER_TAG)
        // A null killer skips the ownership check, and so does an empty stored UUID string.
        if (killer != null) {
            if (hitUUIDString.isNotEmpty() && killer.uuid.toString() != hitUUIDString) return
        }

        for (drop in event.drops) {
            val stack = drop.item
            val cooked = cookedMap[stack.item] ?: continue
            // The cooked stack keeps the count but none of the raw stack's other data.
            val cookedStack = ItemStack(cooked, stack.count)
            // The existing item entity is changed in place, so the drop list keeps its size and
            // order.
            drop.item = cookedStack
        }
    }
}
