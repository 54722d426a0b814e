/*
 * Implements a five-level fire power whose activation splits on `m_6047_`: when true it toggles
 * the Flame Shield from level 2, otherwise it runs Incinerate from level 3, behind a cooldown and
 * a hunger cost. Fire Blast has its own entry point, `tryFireBlast`, with a separate cooldown key.
 * `tick` refreshes fire immunity on every call and handles level 4 regeneration, level 5 lava
 * walking and the shield's particles and hunger drain. The shield flag lives in per-player power
 * data under the companion keys, so toggling, ticking and melee reactions all read the same value.
 * Each cooldown set here is first passed through `applyRainMultiplier`.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.AbstractPower
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.LargeFireball
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.material.Fluids
import net.minecraft.world.phys.AABB

/**
 * Pyrokinesis - Control and manipulate fire.
 *
 *   Lvl 1: Fire blast launches a fireball.
 *   Lvl 2: Crouch + activate toggles Flame Shield.
 *   Lvl 3: Incinerate (area damage, sets targets and nearby blocks on fire).
 *   Lvl 4: Regeneration while burning or in lava, larger Incinerate, faster fire blast.
 *   Lvl 5: Lava Walker: walk on lava (crouch disables), shorter Incinerate cooldown.
 *
 * Also:
 *   - You are always immune to fire.
 *   - During rain: all cooldown timers are 2x as long.
 *
 * Flame Shield:
 *   - Sets melee attackers on fire.
 *
 * Hunger & XP:
 *   - Active moves drain your hunger.
 *   - Flame Shield slowly drains hunger and turns off when starving.
 */
class PyrokinesisPower : AbstractPower() {
  override val id: ResourceLocation = OtherUtil.modResource("pyrokinesis")
  override val displayName = Component.m_237113_("Pyrokinesis")
  override val description: List<MutableComponent> = listOf(
    Component.m_237113_("Control fire with blasts, shields, and explosions"),
    Component.m_237113_("Rain weakens your cooldowns")
  )
  override val icon: ResourceLocation = OtherUtil.modResource("textures/power/pyrokinesis.png")
  override val category: PowerCategory = PowerCategory.COMBAT
  override val tier: PowerTier = PowerTier.A
  override val maxLevel: Int = 5

  /**
   * Hunger costs and cooldowns are handled per move inside `onActivate` and `tryFireBlast` rather
   * than through these overrides.
   */
  override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

  override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = 0L

  /**
   * The checks run in a fixed order: the `m_6047_` branch needs only level 2, while the other
   * branch needs level 3, then a free Incinerate cooldown, then at least `INCINERATE_HUNGER_COST`
   * hunger.
   */
  override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
    if (player.m_6047_()) {
      if (level < 2) return PowerActivationResult.Failure(Component.m_237113_("Flame Shield unlocks at level 2."))
      return PowerActivationResult.Success
    }

    if (level < 3) return PowerActivationResult.Failure(Component.m_237113_("Incinerate unlocks at level 3."))

    // This key must match the one written by `setCooldown` in `onActivate`, or the cooldown check
    // would never see it.
    val cooldownKey = "${id.m_135815_()}_incinerate"
    if (isOnCooldown(player, cooldownKey)) {
      // The remaining time is in milliseconds and integer division truncates it, so 1999 ms shows
      // as "Cooldown: 1s".
      val remaining = getRemainingCooldown(player, cooldownKey) / 1000
      return PowerActivationResult.Failure(Component.m_237113_("Cooldown: ${remaining}s"))
    }
    if (player.m_36324_().m_38702_() < INCINERATE_HUNGER_COST) {
      return PowerActivationResult.Failure(Component.m_237113_("Not enough resources!"))
    }
    return PowerActivationResult.Success
  }

  /**
   * `canActivate` is run again here, so a direct call still cannot skip the level, cooldown or
   * hunger checks. On failure, the reason is sent to the player and `false` is returned.
   */
  override fun onActivate(player: ServerPlayer, level: Int): Boolean {
    val result = canActivate(player, level)
    if (!result.isSuccess) { player.m_213846_((result as PowerActivationResult.Failure).reason); return false }
    if (player.m_6047_()) return toggleFlameShield(player, level)

    // The hunger cost is skipped when `f_35937_` is set, and it is clamped at zero so it never
    // goes negative.
    if (!player.m_150110_().f_35937_) {
      player.m_36324_().m_38705_((player.m_36324_().m_38702_() - INCINERATE_HUNGER_COST).coerceAtLeast(0))
    }

    // The stored charge is clamped to 0..1 and defaults to 0. With no charge stored, Incinerate
    // deals the minimum damage.
    val chargePower = getPowerDataFloat(player, CHARGE_KEY, 0f).coerceIn(0f, 1f)
    performIncinerate(player, level, chargePower)

    // For example, level 5 gives 20000 ms, which becomes 40000 ms when it is raining at the
    // player's position; below level 5 the base is 30000 ms.
    val baseCooldown = if (level >= 5) 20000L else 30000L
    setCooldown(player, "${id.m_135815_()}_incinerate", applyRainMultiplier(player, baseCooldown))

    grantXP(player, getXPGain(PowerUsageContext.activate(player)))
    return true
  }

  /**
   * Runs on every call regardless of shield state. Each effect lasts 40 ticks and is reapplied
   * each tick, so it does not lapse while the power is held.
   */
  override fun tick(player: ServerPlayer, level: Int) {
    applyFireImmunity(player)

    if (level >= 5) applyLavaWalk(player)

    // Level 4: regeneration while burning or standing in lava
    if (level >= 4 && (player.m_6060_() || player.m_20077_())) {
      player.m_7292_(MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false, false))
    }

    if (isFlameShieldActive(player)) tickFlameShield(player, level)
  }

  /**
   * Returns `false` without any message when the level, hunger or cooldown check fails. The hunger
   * check comes before the cooldown check, and nothing is spent unless every check passes.
   */
  fun tryFireBlast(player: ServerPlayer, level: Int): Boolean {
    if (level < 1) return false
    if (player.m_36324_().m_38702_() < FIRE_BLAST_HUNGER_COST) return false

    val cooldownKey = "${id.m_135815_()}_fire_blast"
    if (isOnCooldown(player, cooldownKey)) return false

    if (!player.m_150110_().f_35937_) {
      player.m_36324_().m_38705_((player.m_36324_().m_38702_() - FIRE_BLAST_HUNGER_COST).coerceAtLeast(0))
    }

    spawnFireBlast(player, level)

    // For example, level 4 and above gives 500 ms (1000 ms in rain), while lower levels give 5000
    // ms (10000 ms in rain).
    val baseCooldown = if (level >= 4) 500L else 5000L
    setCooldown(player, cooldownKey, applyRainMultiplier(player, baseCooldown))

    grantXP(player, getXPGain(PowerUsageContext.activate(player)))
    return true
  }

  fun isFlameShieldActive(player: ServerPlayer): Boolean = getPowerDataBoolean(player, FLAME_SHIELD_ACTIVE_KEY, false)

  /**
   * Does nothing unless the shield flag is set. The attacker is set on fire through `m_20254_`
   * with a value of 3.
   */
  fun onMeleeAttacked(player: ServerPlayer, attacker: LivingEntity) {
    if (!isFlameShieldActive(player)) return
    attacker.m_20254_(3)
  }

  /**
   * Turning the shield off clears both keys and grants no XP. Turning it on records the current
   * wall-clock time in milliseconds, grants XP, and plays the effects.
   */
  private fun toggleFlameShield(player: ServerPlayer, level: Int): Boolean {
    val active = isFlameShieldActive(player)
    if (active) {
      setPowerData(player, FLAME_SHIELD_ACTIVE_KEY, false)
      setPowerData(player, FLAME_SHIELD_START_KEY, 0L)
      return true
    }

    setPowerData(player, FLAME_SHIELD_ACTIVE_KEY, true)
    setPowerData(player, FLAME_SHIELD_START_KEY, System.currentTimeMillis())
    grantXP(player, getXPGain(PowerUsageContext.activate(player)))

    val world = player.m_9236_()
    if (world is ServerLevel) {
      world.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0)
    }
    world.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.2f)
    return true
  }

  /**
   * Particles appear every 5 game ticks because the world game time is taken modulo 5.
   */
  private fun tickFlameShield(player: ServerPlayer, level: Int) {
    val serverLevel = player.m_284548_()

    // Shield particles every 5 ticks
    if (serverLevel.m_46467_() % 5L == 0L) {
      serverLevel.m_8767_(
        ParticleTypes.f_123744_,
        player.m_20185_(),
        player.m_20186_() + 0.6,
        player.m_20189_(),
        6,
        0.3,
        0.3,
        0.3,
        0.02
      )
    }

    // Passive hunger drain
    if (serverLevel.m_46467_() % FLAME_SHIELD_HUNGER_INTERVAL == 0L && !player.m_150110_().f_35937_) {
      // Every `FLAME_SHIELD_HUNGER_INTERVAL` (100) game ticks, the shield drains one hunger point.
      // When hunger is already 0, it turns itself off by resetting the same keys that
      // `toggleFlameShield` resets.
      if (player.m_36324_().m_38702_() > 0) {
        player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1)
      } else {
        setPowerData(player, FLAME_SHIELD_ACTIVE_KEY, false)
        setPowerData(player, FLAME_SHIELD_START_KEY, 0L)
      }
    }
  }

  private fun applyFireImmunity(player: ServerPlayer) {
    player.m_7292_(MobEffectInstance(MobEffects.f_19607_, 40, 0, false, false, false))
  }

  /**
   * Nothing is spawned and no sound plays when the world is not a `ServerLevel`.
   */
  private fun spawnFireBlast(player: ServerPlayer, level: Int) {
    val look = player.m_20154_().m_82541_()
    val worldLevel = player.m_9236_()
    if (worldLevel !is ServerLevel) return
    // Fireball launched from eye height along the look direction
    val fireball = LargeFireball(
      worldLevel,
      player,
      look.f_82479_,
      look.f_82480_,
      look.f_82481_,
      1
    )
    fireball.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_())
    // The velocity is the normalized look vector, so the fireball starts at a speed of 1 block per
    // tick in the look direction.
    fireball.m_20256_(look.m_82490_(1.0))
    worldLevel.m_7967_(fireball)

    worldLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 1.0f)
  }

  /**
   * Damage scales linearly with charge: 0 gives 0.5 × 12 = 6, 0.5 gives 9, and 1 gives 12. The
   * radius is 8, or 10 from level 4.
   */
  private fun performIncinerate(player: ServerPlayer, level: Int, chargePower: Float) {
    val serverLevel = player.m_284548_()

    val radius = if (level >= 4) 10.0 else 8.0
    val chargeScale = 0.5 + (chargePower * 0.5)
    val damage = (12.0 * chargeScale).toFloat()

    // Area of effect damage
    val area = AABB.m_165882_(player.m_20182_(), radius * 2, radius * 2, radius * 2)
    // The box query returns candidates in a cuboid around the player. The predicate then keeps
    // only living, alive entities other than the player that lie within `radius` distance, giving
    // a spherical reach.
    serverLevel.m_6249_(player, area) { entity ->
      entity is LivingEntity && entity.m_6084_() && entity != player && entity.m_20270_(player) <= radius.toFloat()
    }.forEach {
      val target = it as LivingEntity
      target.m_6469_(player.m_269291_().m_269425_(), damage)
      // Each hit target is set on fire through `m_20254_` with a value of 10.
      target.m_20254_(10)
    }

    // Place fire on top of solid blocks around the player
    val center = player.m_20183_()
    // This scans offsets -3..3 by -1..2 by -3..3, which is 7 × 4 × 7 = 196 positions. Fire is
    // placed only where a solid block has an air block above it, so no existing block is
    // overwritten.
    BlockPos.m_121940_(center.m_7918_(-3, -1, -3), center.m_7918_(3, 2, 3)).forEach { pos ->
      if (serverLevel.m_8055_(pos).m_280296_() && serverLevel.m_8055_(pos.m_7494_()).m_60795_()) {
        serverLevel.m_7731_(pos.m_7494_(), Blocks.f_50083_.m_49966_(), 3)
      }
    }

    serverLevel.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 2, 0.0, 0.0, 0.0, 0.0)
    serverLevel.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), 80, 1.5, 0.6, 1.5, 0.03)
    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 0.8f)
  }

  /**
   * Does nothing while `m_6047_` is true, which lets the player sink into lava. Otherwise it
   * checks the 3×3 area of blocks directly below the player.
   */
  private fun applyLavaWalk(player: ServerPlayer) {
    if (player.m_6047_()) return

    val serverLevel = player.m_9236_()
    if (serverLevel !is ServerLevel) return

    // Find lava under player
    val playerPos = player.m_20183_()
    for (x in -1..1) {
      for (z in -1..1) {
        val checkPos = playerPos.m_7918_(x, -1, z)
        val state = serverLevel.m_8055_(checkPos)

        // Both of these fluid types count as lava here.
        if (state.m_60819_().m_76152_() == Fluids.f_76195_ || state.m_60819_().m_76152_() == Fluids.f_76194_) {
          // Temporarily solidify the lava, restore it after 40 ticks
          serverLevel.m_46597_(checkPos, Blocks.f_50450_.m_49966_())
          // The captured `state` is the lava block state from before replacement, so the restore
          // puts back that exact state.
          SchedulerExtensions.scheduleTaskInTicks(serverLevel, 40) {
            // The lava comes back only if the placed block is still there, so a block changed
            // during the 40 ticks is left alone. The original lava state is restored.
            if (serverLevel.m_8055_(checkPos).m_60734_() == Blocks.f_50450_) {
              serverLevel.m_46597_(checkPos, state)
            }
          }
        }
      }
    }
  }

  /**
   * Doubles any base cooldown when the `m_46758_` check holds at the player's block position; for
   * example, 5000 becomes 10000.
   */
  private fun applyRainMultiplier(player: ServerPlayer, base: Long): Long {
    return if (player.m_9236_().m_46758_(player.m_20183_())) {
      base * 2
    } else {
      base
    }
  }

  companion object {
    /**
     * The hunger costs are in food points and are checked against the player's current food level
     * before any move.
     */
    private const val FIRE_BLAST_HUNGER_COST = 3
    private const val INCINERATE_HUNGER_COST = 10
    /**
     * This interval is measured in game ticks, since it is compared with world game time modulo
     * its value.
     */
    private const val FLAME_SHIELD_HUNGER_INTERVAL = 100L

    /**
     * These keys name per-player power-data entries shared by the shield methods. `CHARGE_KEY` is
     * only read here.
     */
    private const val FLAME_SHIELD_ACTIVE_KEY = "_pyro_flame_shield_active"
    private const val FLAME_SHIELD_START_KEY = "_pyro_flame_shield_start"
    private const val CHARGE_KEY = "_charge_power"
  }
}
