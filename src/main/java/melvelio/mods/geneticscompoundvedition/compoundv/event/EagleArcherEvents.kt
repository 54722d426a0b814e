/*
 * Steers arrows shot by players whose eagle power is active. When an arrow joins a server level,
 * its velocity is turned toward the nearest living entity within a level-dependent range of the
 * shooter. The speed is also scaled by a level-dependent multiplier. This happens once, at spawn.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import kotlin.jvm.JvmStatic
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.EagleArcherPower
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.phys.Vec3
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object EagleArcherEvents {

    @SubscribeEvent
    @JvmStatic
    fun onEntityJoinWorld(event: EntityJoinLevelEvent) {
        val level = event.level as? ServerLevel ?: return
        val arrow = event.entity as? AbstractArrow ?: return
        // Arrows without a ServerPlayer owner, such as arrows from mobs, are left alone.
        val shooter = arrow.owner as? ServerPlayer ?: return

        if (!EagleArcherPower.isEagleActive(shooter)) return

        val data = CompoundVData.getCompoundVData(shooter)
        val range = EagleArcherPower.getRange(data.powerLevel)
        // inflate grows the box by the range on every side, so the search area is a cube. An
        // entity near a corner can be farther away than the range.
        val searchBox = shooter.boundingBox.inflate(range)
        val targets = level.getEntitiesOfClass(
            LivingEntity::class.java,
            searchBox
        ) { it.uuid != shooter.uuid }
        // Nearness is measured from the shooter, not from the arrow.
        val target = targets.minByOrNull { it.distanceTo(shooter) } ?: return

        val dx = target.x - arrow.x
        // The aim point is the middle of the target's bounding-box height.
        val dy = target.y + target.bbHeight * 0.5 - arrow.y
        val dz = target.z - arrow.z
        val len = Math.sqrt(dx * dx + dy * dy + dz * dz)
        // A zero length would make the division below produce NaN, so the arrow keeps its
        // velocity.
        if (len == 0.0) return

        // The direction is normalised, so the new velocity has exactly this magnitude. For
        // example, dx=3, dy=0, dz=4 gives len=5; with speed 2 the velocity becomes (1.2, 0, 1.6).
        val speed = arrow.deltaMovement.length() * EagleArcherPower.getSpeedMultiplier(data.powerLevel)
        arrow.deltaMovement = Vec3(dx / len * speed, dy / len * speed, dz / len * speed)
    }
}
