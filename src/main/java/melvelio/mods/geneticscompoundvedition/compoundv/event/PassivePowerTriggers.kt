/*
 * Routes Forge server-side events to the Compound V powers a player holds, so that passive and
 * toggled abilities react to damage, kills, block breaking, falls, eating and respawns. Most
 * handlers narrow the event to a ServerPlayer, then walk that player's powers through
 * CompoundVData.withEachPower. Each match either forwards a PowerTriggerEvent to
 * PassivePower.onEvent or calls a hook specific to that power. Several handlers share one event
 * type and are ordered by priority: the HIGHEST handlers on LivingHurtEvent rewrite event.amount
 * before the default-priority ones read it, and a cancellation at HIGHEST or HIGH stops later
 * listeners that do not receive cancelled events. Shared state lives outside this object, in
 * CompoundVData power data, entity persistent data and the static maps on ReviveJokerPower.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.event

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTriggerEvent
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.PassivePower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.BloodWeaponPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.DamageControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.EagleArcherPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.ElectrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PowerplexPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PyrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.RadioactivityFieldPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SoldierBoyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SuperStrengthPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.DensityControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.SuperJumpPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.SuperSpeedPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PropagationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.RealityWarpPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReverseLogicPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReviveJokerPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.MobCamouflagePower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.ModPowers
import melvelio.mods.geneticscompoundvedition.compoundv.util.IntangibilityHelper
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.registry.ModSounds

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.level.block.Block
import net.minecraftforge.event.entity.living.LivingAttackEvent
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent
import net.minecraftforge.event.entity.living.LivingFallEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(
    modid = "geneticscompoundvedition",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
object PassivePowerTriggers {
    /**
     * Runs at default priority, after onPowerplexDamageAbsorb and onDamageControlRedirect have had
     * their turn, so event.amount here may already be reduced, and a redirected hit never reaches
     * this handler.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerTakeDamage(event: LivingHurtEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is ReverseLogicPower && power.isReverseActive(player)) {
                // While reverse mode is on, the hit is handed to the power and the vanilla damage
                // is cancelled.
                power.handleDamage(player, event.amount)
                event.isCanceled = true
                // return@withEachPower leaves only this power's lambda, so the remaining powers
                // still receive a TakeDamage event with the full amount even though the hurt is
                // cancelled.
                return@withEachPower
            }
            (power as? PassivePower)?.onEvent(
                PowerTriggerEvent.TakeDamage(event.source, event.amount),
                player, level
            )
        }
    }
    
    /**
     * Handles the same LivingHurtEvent from the attacker's side at default priority, so DealDamage
     * carries the amount after the HIGHEST strength and Soldier Boy handlers have changed it.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerDealDamage(event: LivingHurtEvent) {
        // Only hits whose m_7639_ is a ServerPlayer count; anything else returns.
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, level ->
            (power as? PassivePower)?.onEvent(
                PowerTriggerEvent.DealDamage(event.entity, event.amount),
                attacker, level
            )
        }
    }

    /**
     * Any damage the camouflaged player deals ends the disguise, whatever the victim is.
     */
    @SubscribeEvent
    @JvmStatic
    fun onMobCamouflageBreak(event: LivingHurtEvent) {
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, level ->
            if (power is MobCamouflagePower && power.isCamouflageActive(attacker)) {
                power.breakCamouflageFromAttack(attacker, level)
            }
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onMobTargetChange(event: LivingChangeTargetEvent) {
        // The mob's own target is cleared through m_6710_, and the event is cancelled so the new
        // target is not applied afterwards.
        val target = event.newTarget as? ServerPlayer ?: return
        CompoundVData.withEachPower(target) { power, _ ->
            if (power is MobCamouflagePower && power.isCamouflageActive(target)) {
                (event.entity as? Mob)?.m_6710_(null)
                event.isCanceled = true
            }
        }
    }

    /**
     * HIGHEST on LivingAttackEvent, so a successful dodge cancels before the hurt stage and before
     * any LivingHurtEvent handler runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onSuperSpeedDodge(event: LivingAttackEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is SuperSpeedPower && power.tryDodgeAttack(player, level))
                event.isCanceled = true
        }
    }

    /**
     * Cancels only the f_268612_ damage type, and only while IntangibilityHelper reports the
     * player intangible; every other source passes.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onIntangibleSuffocation(event: LivingAttackEvent) {
        val player = event.entity as? ServerPlayer ?: return
        if (!IntangibilityHelper.isIntangible(player)) return
        if (event.source.m_276093_(DamageTypes.f_268612_)) {
            event.isCanceled = true
        }
    }

    /**
     * Replaces event.amount with whatever the power returns, ahead of default-priority listeners;
     * if more than one SuperStrengthPower is visited, each call gets the same event object, whose
     * amount the previous call set.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onSuperStrengthDamage(event: LivingHurtEvent) {
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, level ->
            if (power is SuperStrengthPower) {
                event.amount = power.onPlayerDealDamage(event, attacker, level)
            }
        }
    }

    /**
     * LOWEST priority so the multiplier scales whatever speed the other listeners left; a newSpeed
     * of 2.0 with a multiplier of 3.0 becomes 6.0.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onSuperStrengthMining(event: PlayerEvent.BreakSpeed) {
        val player = event.entity
        val data = CompoundVData.getCompoundVData(player)
        // Returns unless m_21205_().m_41619_() holds; the same check gates the block-break and
        // harvest handlers below.
        if (!player.m_21205_().m_41619_()) return

        val power: SuperStrengthPower
        val level: Int
        val primary = data.powerInstance as? SuperStrengthPower
        val secondary = data.secondaryPowerInstance as? SuperStrengthPower

        // The primary slot wins: with SuperStrengthPower in both slots, only the primary level is
        // used, so the multiplier is applied once.
        if (primary != null) {
            power = primary
            level = data.powerLevel
        } else if (secondary != null) {
            power = secondary
            level = data.secondaryPowerLevel
        } else {
            return
        }

        // When a SoldierBoyPower sits in the other slot, onSoldierBoyMining multiplies again at
        // the same priority, so the two factors stack.
        event.newSpeed *= power.getMiningSpeedMultiplier(level)
    }

    /**
     * The main-hand check sits inside the lambda, so it is evaluated for each matching power, but
     * it gives the same answer each time.
     */
    @SubscribeEvent
    @JvmStatic
    fun onSuperStrengthBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is SuperStrengthPower && player.m_21205_().m_41619_()) {
                power.onBlockBroken(player, level)
            }
        }
    }

    /**
     * Only ever grants harvesting and never sets canHarvest to false, so whatever other listeners
     * decided stays unless this player qualifies.
     */
    @SubscribeEvent
    @JvmStatic
    fun onSuperStrengthHarvest(event: PlayerEvent.HarvestCheck) {
        val player = event.entity
        val data = CompoundVData.getCompoundVData(player)
        val hasPrimary = data.powerInstance is SuperStrengthPower
        val hasSecondary = data.secondaryPowerInstance is SuperStrengthPower
        if ((hasPrimary || hasSecondary) && player.m_21205_().m_41619_()) {
            event.setCanHarvest(true)
        }
    }

    /**
     * Forwards KillEntity with the dead entity to each PassivePower of the killer.
     */
    @SubscribeEvent
    @JvmStatic
    fun onEntityKilled(event: LivingDeathEvent) {
        val killer = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(killer) { power, level ->
            (power as? PassivePower)?.onEvent(
                PowerTriggerEvent.KillEntity(event.entity),
                killer, level
            )
        }
    }

    /**
     * Applies the ore boost first, then tells each PassivePower about the broken block and its
     * position.
     */
    @SubscribeEvent
    @JvmStatic
    fun onBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player as? ServerPlayer ?: return
        val data = CompoundVData.getCompoundVData(player)
        
        handleRealityWarpOreBoost(event, player, data)
        
        CompoundVData.withEachPower(player) { power, level ->
            (power as? PassivePower)?.onEvent(
                PowerTriggerEvent.BlockBreak(event.state.m_60734_(), event.pos),
                player, level
            )
        }
    }
    
    /**
     * The boost end is stored in powerData as a System.currentTimeMillis timestamp, and zero or a
     * negative value means no boost is set. An end of now+5000 keeps the boost for five seconds,
     * after which the comparison below returns.
     */
    private fun handleRealityWarpOreBoost(event: BlockEvent.BreakEvent, player: ServerPlayer, data: CompoundVData) {
        val boostEnd = data.powerData.m_128454_("reality_warp_ore_boost_end")
        if (boostEnd <= 0) return
        if (System.currentTimeMillis() > boostEnd) return

        // One more set of the ore's drops beside those of the break itself.
        if (event.state.block in RealityWarpPower.ORE_BLOCKS) Block.dropResources(event.state, player.serverLevel(), event.pos)
    }

    /**
     * Both checks run for every power, so a SuperJumpPower cancels all fall handling even when a
     * DensityControlPower is inactive.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerFall(event: LivingFallEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is SuperJumpPower) {
                event.isCanceled = true
            }
            if (power is DensityControlPower) {
                // The key of the active flag is the id's m_135815_ value followed by _is_active.
                val pid = power.id.m_135815_()
                val isActive = CompoundVData.getCompoundVData(player).powerData.m_128471_("${pid}_is_active")
                if (isActive) {
                    event.isCanceled = true
                    // Only mode 1 counts as light; any other stored value counts as heavy.
                    val isLight = CompoundVData.getCompoundVData(player).powerData.m_128451_("_density_mode") == 1
                    // Only heavy mode with m_6047_ true triggers the impact, which receives the
                    // fall distance; the fall itself is cancelled either way.
                    if (!isLight && player.m_6047_()) {
                        DensityControlPower.triggerImpactFromFall(player, level, event.distance)
                    }
                }
            }
        }
    }

    /**
     * HIGHEST on LivingHurtEvent, so the amount returned by onDamageTaken is what later handlers
     * see, including onDamageControlRedirect and onPlayerTakeDamage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onPowerplexDamageAbsorb(event: LivingHurtEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is PowerplexPower && power.isChargingMode(player)) {
                event.amount = power.onDamageTaken(player, event.source, event.amount, level)
            }
        }
    }

    /**
     * Shares LivingFallEvent with onPlayerFall; a primed aerial slam runs and then cancels the
     * fall.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPowerplexLanding(event: LivingFallEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is PowerplexPower && power.isAerialPrimed(player)) {
                power.executeAerialSlam(player, level)
                event.isCanceled = true
            }
        }
    }

    /**
     * Reacts only when the source's m_7639_ is a LivingEntity, and it neither cancels nor changes
     * the event; the power's hook receives both entities.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPyrokinesisFlameShield(event: LivingHurtEvent) {
        val player = event.entity as? ServerPlayer ?: return
        val attacker = event.source.m_7639_() as? net.minecraft.world.entity.LivingEntity ?: return
        CompoundVData.withEachPower(player) { power, _ ->
            if (power is PyrokinesisPower) {
                power.onMeleeAttacked(player, attacker)
            }
        }
    }

    /**
     * Cancels only f_268450_ damage, only for holders of ElectrokinesisPower, and at HIGHEST so no
     * later attack listener sees it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onElectrokinesisLightningImmunity(event: LivingAttackEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, _ ->
            if (power is ElectrokinesisPower && event.source.m_276093_(DamageTypes.f_268450_)) {
                event.isCanceled = true
            }
        }
    }

    /**
     * Mirrors damage on an astral clone onto its owner. The owner UUID comes from the clone's
     * persistent data, and a blank or malformed string, a missing server or an owner not found as
     * a ServerPlayer each end the handler silently. The clone's own event is not cancelled, so the
     * clone and the owner both take event.amount.
     */
    @SubscribeEvent
    @JvmStatic
    fun onAstralCloneDamage(event: LivingHurtEvent) {
        val clone = event.entity as? PlayerCloneEntity ?: return
        if (!clone.persistentData.m_128471_("is_astral_clone")) return
        val ownerUuidStr = clone.persistentData.m_128461_("owner_uuid")
        if (ownerUuidStr.isBlank()) return
        
        val ownerUuid = try {
            UUID.fromString(ownerUuidStr)
        } catch (_: IllegalArgumentException) {
            return
        }
        
        val server = clone.m_9236_().m_7654_() ?: return
        val owner = server.m_6846_().m_11259_(ownerUuid) as? ServerPlayer ?: return
        owner.m_6469_(event.source, event.amount)
    }

    /**
     * Passes every ServerPlayer death to ReviveJokerPower.trackDeath, whatever powers the player
     * holds.
     */
    @SubscribeEvent
    @JvmStatic
    fun onReviveJokerPlayerDeath(event: LivingDeathEvent) {
        val player = event.entity as? ServerPlayer ?: return
        ReviveJokerPower.trackDeath(player)
    }

    /**
     * Order matters: a pending revival is handled first and returns, so the self-revival offer
     * below is only considered for players without a pending revival.
     */
    @SubscribeEvent
    @JvmStatic
    fun onReviveJokerRespawn(event: PlayerEvent.PlayerRespawnEvent) {
        // Returns on the respawn flagged isEndConquered.
        if (event.isEndConquered) return

        val player = event.entity as? ServerPlayer ?: return
        
        if (ReviveJokerPower.pendingRevival.containsKey(player.m_20148_())) {
            // If ModPowers.REVIVE_JOKER is not a ReviveJokerPower, the pending entry is left
            // untouched.
            val handler = ModPowers.REVIVE_JOKER as? ReviveJokerPower ?: return
            handler.handleRevivalOnRespawn(player)
            return
        }

        // Without a recorded death location there is nothing to offer.
        if (!ReviveJokerPower.deathLocations.containsKey(player.m_20148_())) return

        CompoundVData.withEachPower(player) { power, level ->
            if (power is ReviveJokerPower && power.hasJoker(player)) {
                power.offerSelfRevival(player, level)
            }
        }
    }

    /**
     * Immunity depends on the current mode: MAGMA blocks four damage types, FROST and FREEZE block
     * one, and any other mode blocks nothing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onPropagationDamageImmunity(event: LivingAttackEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, _ ->
            if (power is PropagationPower && power.isActive(player)) {
                val mode = power.currentMode(player)
                val isImmune = when (mode) {
                    PropagationPower.Mode.MAGMA -> event.source.m_276093_(DamageTypes.f_268631_)
                        || event.source.m_276093_(DamageTypes.f_268468_)
                        || event.source.m_276093_(DamageTypes.f_268434_)
                        || event.source.m_276093_(DamageTypes.f_268546_)
                    PropagationPower.Mode.FROST, PropagationPower.Mode.FREEZE ->
                        event.source.m_276093_(DamageTypes.f_268444_)
                    else -> false
                }
                if (isImmune) event.isCanceled = true
            }
        }
    }

    /**
     * Stores the victim's UUID string and the hit amount in the attacker's persistent data,
     * overwriting the previous values on each hit.
     */
    @SubscribeEvent
    @JvmStatic
    fun onDamageControlTrackTarget(event: LivingHurtEvent) {
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, _ ->
            if (power is DamageControlPower) {
                attacker.persistentData.m_128359_("_last_attacked_uuid", event.entity.m_20148_().toString())
                attacker.persistentData.m_128350_("_last_attacked_dmg", event.amount)
            }
        }
    }

    /**
     * HIGH runs after the HIGHEST handlers, so the amount sent on is what onPowerplexDamageAbsorb
     * left. Once cancelled, the default-priority hurt handlers for this player do not run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    @JvmStatic
    fun onDamageControlRedirect(event: LivingHurtEvent) {
        val player = event.entity as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, _ ->
            if (power !is DamageControlPower) return@withEachPower
            if (!DamageControlPower.isTransferActive(player)) return@withEachPower
            
            val targetUUID = DamageControlPower.getActiveTargetUUID(player) ?: return@withEachPower
            // A target that can no longer be found ends the transfer, and the player is told.
            val target = DamageControlPower.findTarget(player, targetUUID)
            if (target == null) {
                DamageControlPower.clearTransfer(player)
                player.m_213846_(Component.m_237113_("§cDamage Control: target lost!"))
                return@withEachPower
            }
            
            // The target receives the full current amount through a source built from the player's
            // m_269291_().m_269425_().
            target.m_6469_(player.m_269291_().m_269425_(), event.amount)
            // Pitch is 0.85 plus 0.3 times the random value, so a random value of 0.5 gives 1.0.
            val pitch = 0.85F + player.m_284548_().f_46441_.m_188501_() * 0.3F
            player.m_284548_().m_6263_(
                null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.DAMAGE_CONTROL.get(), SoundSource.PLAYERS, 0.8F, pitch
            )
            event.isCanceled = true
        }
    }

    /**
     * The on-hit effect is left to BloodWeaponPower.applyOnHit, which receives the whole event.
     */
    @SubscribeEvent
    @JvmStatic
    fun onBloodWeaponHit(event: LivingHurtEvent) {
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, _ ->
            if (power is BloodWeaponPower) {
                BloodWeaponPower.applyOnHit(event, attacker)
            }
        }
    }

    /**
     * Acts on any finished item use whose tag has _bw_powered set, whether or not the eater holds
     * BloodWeaponPower.
     */
    @SubscribeEvent
    @JvmStatic
    fun onBloodWeaponFoodEaten(event: LivingEntityUseItemEvent.Finish) {
        val player = event.entity as? ServerPlayer ?: return
        val stack = event.item
        val tag = stack.m_41783_() ?: return
        if (!tag.m_128471_("_bw_powered")) return

        // Values below 1, including a missing level, are raised to 1; level 3 passes 3.0 to
        // m_5634_.
        val bwLevel = tag.m_128451_("_bw_level").coerceAtLeast(1)
        player.m_5634_(bwLevel * 1.0F)

        if (bwLevel >= 3) {
            val mainHand = player.m_21205_()
            // The main-hand item must pass both checks before it is enchanted.
            if (!mainHand.m_41619_() && !mainHand.m_41720_().m_41472_()) {
                val enchants = listOf(
                    Enchantments.f_44977_,
                    Enchantments.f_44986_,
                    Enchantments.f_44984_,
                    Enchantments.f_44962_,
                    Enchantments.f_44982_,
                    Enchantments.f_44980_
                )
                val enchant = enchants.random()
                // The level is drawn from 1 up to the enchantment's m_6586_ value, inclusive.
                val level = (1..enchant.m_6586_()).random()
                val enchMap = EnchantmentHelper.m_44831_(mainHand)
                // Writing into the map replaces any level the item already had for that
                // enchantment, higher or lower, and the map is then written back to the item.
                enchMap[enchant] = level
                EnchantmentHelper.m_44865_(enchMap, mainHand)
            }
        }
    }

    /**
     * Same shape as onSuperStrengthDamage: the returned value replaces event.amount ahead of
     * default-priority listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onSoldierBoyDamage(event: LivingHurtEvent) {
        val attacker = event.source.m_7639_() as? ServerPlayer ?: return
        CompoundVData.withEachPower(attacker) { power, level ->
            if (power is SoldierBoyPower) {
                event.amount = power.onPlayerDealDamage(event, attacker, level)
            }
        }
    }

    /**
     * Mirrors onSuperStrengthMining, including the preference for the primary slot.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onSoldierBoyMining(event: PlayerEvent.BreakSpeed) {
        val player = event.entity
        val data = CompoundVData.getCompoundVData(player)
        if (!player.m_21205_().m_41619_()) return

        val power: SoldierBoyPower
        val level: Int
        val primary = data.powerInstance as? SoldierBoyPower
        val secondary = data.secondaryPowerInstance as? SoldierBoyPower

        if (primary != null) {
            power = primary
            level = data.powerLevel
        } else if (secondary != null) {
            power = secondary
            level = data.secondaryPowerLevel
        } else {
            return
        }

        event.newSpeed *= power.getMiningSpeedMultiplier(level)
    }

    @SubscribeEvent
    @JvmStatic
    fun onSoldierBoyBlockBreak(event: BlockEvent.BreakEvent) {
        val player = event.player as? ServerPlayer ?: return
        CompoundVData.withEachPower(player) { power, level ->
            if (power is SoldierBoyPower && player.m_21205_().m_41619_()) {
                power.onBlockBroken(player, level)
            }
        }
    }

    /**
     * Mirrors onSuperStrengthHarvest for SoldierBoyPower.
     */
    @SubscribeEvent
    @JvmStatic
    fun onSoldierBoyHarvest(event: PlayerEvent.HarvestCheck) {
        val player = event.entity
        val data = CompoundVData.getCompoundVData(player)
        val hasPrimary = data.powerInstance is SoldierBoyPower
        val hasSecondary = data.secondaryPowerInstance is SoldierBoyPower
        if ((hasPrimary || hasSecondary) && player.m_21205_().m_41619_()) {
            event.setCanHarvest(true)
        }
    }

    /**
     * Only kills whose m_7640_ is a Projectile count, and only while the eagle mode is active.
     */
    @SubscribeEvent
    @JvmStatic
    fun onEagleArcherKill(event: LivingDeathEvent) {
        val killer = event.source.m_7639_() as? ServerPlayer ?: return
        val projectile = event.source.m_7640_()
        if (projectile !is Projectile) return
        CompoundVData.withEachPower(killer) { power, _ ->
            if (power is EagleArcherPower && EagleArcherPower.isEagleActive(killer)) {
                power.addKillXP(killer)
            }
        }
    }

    /**
     * Any finished use of an item whose m_41473_ is non-null is checked against every player in
     * the eater's level.
     */
    @SubscribeEvent
    @JvmStatic
    fun onRadioactivityFoodToxicity(event: LivingEntityUseItemEvent.Finish) {
        if (event.item.m_41720_().m_41473_() == null) return
        val eater = event.entity
        val serverLevel = eater.m_9236_() as? ServerLevel ?: return
        // Each player with an active field at level 4 or more affects eaters within a third of the
        // field radius, so an eater inside two such fields gets the effect once per field, and a
        // field owner who eats is affected at distance zero.
        for (p in serverLevel.m_6907_()) {
            CompoundVData.withEachPower(p) { power, level ->
                if (power !is RadioactivityFieldPower) return@withEachPower
                if (!RadioactivityFieldPower.isFieldActive(p)) return@withEachPower
                if (level < 4) return@withEachPower
                val radius = RadioactivityFieldPower.getRadius(level)
                val toxicRadius = radius / 3.0
                val dx = eater.m_20185_() - p.m_20185_()
                val dy = eater.m_20186_() - p.m_20186_()
                val dz = eater.m_20189_() - p.m_20189_()
                // Squared distances avoid a square root: with a radius of 12 the toxic radius is
                // 4, and an offset of (3, 0, 2) gives 13, which is within 16.
                if (dx * dx + dy * dy + dz * dz <= toxicRadius * toxicRadius) {
                    // Applies f_19614_ for 100 ticks at amplifier 1.
                    eater.m_7292_(MobEffectInstance(MobEffects.f_19614_, 100, 1, false, true, true))
                }
            }
        }
    }
}
