package melvelio.mods.geneticscompoundvedition.gene.behavior

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.projectile.DragonFireball
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult

/**
 * Gene actions a player starts with a key (FireballPacket, TeleportPlayerPacket); run on the server.
 */
object PacketGenes {
    private const val COOLDOWN_TICKS = 100L
    private const val TELEPORT_RANGE = 32.0

    /** Shoots a dragon fireball where the player looks. */
    fun dragonBreath(player: ServerPlayer) {
        if (!GenesData.hasGene(player, ModGenes.DRAGONS_BREATH) || onCooldown(player, "dragons_breath")) return
        val look = player.lookAngle
        val fireball = DragonFireball(player.level(), player, look.x, look.y, look.z)
        fireball.setPos(player.x + look.x, player.eyeY + look.y, player.z + look.z)
        player.level().addFreshEntity(fireball)
    }

    /** Teleports the player to the block face it looks at, or as far as it can see within range. */
    fun teleport(player: ServerPlayer) {
        if (!GenesData.hasGene(player, ModGenes.TELEPORT) || onCooldown(player, "teleport")) return
        val eye = player.eyePosition
        val end = eye.add(player.lookAngle.scale(TELEPORT_RANGE))
        val hit = player.level().clip(ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
        val target = if (hit.type == HitResult.Type.MISS) end else hit.location.subtract(player.lookAngle.scale(0.5))
            .let { if (hit.direction == Direction.DOWN) it.add(0.0, -player.bbHeight.toDouble(), 0.0) else it }
        player.teleportTo(target.x, target.y, target.z)
        player.resetFallDistance()
        player.level().playSound(null, target.x, target.y, target.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f)
    }

    /** False (and starts the cooldown) when the action may run now. */
    private fun onCooldown(player: ServerPlayer, action: String): Boolean {
        val key = "geneticscompoundvedition_${action}_last_use"
        val now = player.level().gameTime
        val tag = player.persistentData
        if (tag.contains(key) && now - tag.getLong(key) < COOLDOWN_TICKS) return true
        tag.putLong(key, now)
        return false
    }
}
