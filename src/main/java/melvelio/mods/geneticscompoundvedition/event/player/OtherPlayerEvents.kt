/*
 * Connects the mod's genes and Compound V powers to player and mob events: per-tick gene upkeep,
 * item and XP pickup, session and death bookkeeping, damage and fall rules, block and item clicks,
 * and effect blocking. Most handlers read a player's CompoundVData or gene data and hand the work
 * to the power objects and managers. Small amounts of state live in persistentData keys. The one
 * in-memory map, lastContainerPos, is filled when a player right-clicks a container block and
 * emptied when that player closes a container. HIGH-priority hurt handlers can cancel damage
 * before the normal-priority ones see it.
 */
package melvelio.mods.geneticscompoundvedition.event.player

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.TemporalDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.PyroFireballPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.RightClickEmptyPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.DamageControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.PyrokinesisPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.SoldierBoyPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.DensityControlPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.GlassPathPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.HughieTeleportPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.DimensionalShiftPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PocketDimensionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PsychicLinkPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.utility.LifeEnjoyerPower
import melvelio.mods.geneticscompoundvedition.compoundv.temporal.TemporalSnapshotManager
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.entity.goals.FollowGeneHolderGoal
import melvelio.mods.geneticscompoundvedition.entity.goals.FrenzyMeleeAttackGoal
import melvelio.mods.geneticscompoundvedition.entity.goals.FrenzyTargetGoal
import melvelio.mods.geneticscompoundvedition.gene.behavior.OtherGenes
import melvelio.mods.geneticscompoundvedition.gene.behavior.TickGenes
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.packet.server_to_client.SetGenesPacket
import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import net.minecraft.core.BlockPos
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraftforge.event.ServerChatEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityJoinLevelEvent
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.event.entity.living.LivingFallEvent
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.living.MobEffectEvent
import net.minecraftforge.event.entity.player.EntityItemPickupEvent
import net.minecraftforge.event.entity.player.PlayerContainerEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.event.entity.player.PlayerXpEvent
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.Event
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(modid = "geneticscompoundvedition")
object OtherPlayerEvents {
    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Player ticks fire at START and at END, so returning on END runs everything below once
        // per tick.
        if (event.phase != TickEvent.Phase.START) return
        TickGenes.handleFlight(event.player)
        TickGenes.handleNoHunger(event.player)
        TickGenes.handleMobSight(event.player)
        OtherGenes.handleWallClimbing(event.player)
        TickGenes.handleItemMagnet(event.player)
        TickGenes.handleXpMagnet(event.player)
        clearSampledMobGlowIfNeeded(event.player)

        // The gene handlers above run on both sides. From here on only the server-side player is
        // handled, since a client player is never a ServerPlayer.
        val sp = event.player as? ServerPlayer ?: return
        HughieTeleportPower.checkAndEnforceDistanceLimit(sp)

        // V-One-only powers keep the food bar full, checked every 100 ticks
        if (sp.level().gameTime % 100L == 0L) {
            // With gameTime divisible by 100 this runs at ticks 0, 100, 200 and so on, every five
            // seconds at 20 ticks a second. A player whose power is listed in vOneOnlyPowers and
            // whose food is below 20 is set back to 20, so 14 becomes 20.
            val cvData = CompoundVData.getCompoundVData(sp)
            if (cvData.hasPower() && sp.foodData.foodLevel < 20) {
                val powerId = cvData.assignedPower?.toString()
                // The power id is compared in its string form, so config entries must match its
                // toString output exactly.
                if (powerId != null && ServerConfig.CONFIG.vOneOnlyPowers.get().contains(powerId)) {
                    sp.foodData.foodLevel = 20
                }
            }
        }

        // Uranium Syringe irradiation: passive 0.5 HP every 15 seconds if carried
        if (sp.level().gameTime % 300L == 0L) {
            // At gameTime multiples of 300 (every 15 seconds at 20 ticks a second), the main
            // inventory and the offhand are scanned. Armor slots are not checked.
            val urSyringe = ModItems.URANIUM_SYRINGE.get()
            val holding = sp.inventory.items.any { it.`is`(urSyringe) } ||
                          sp.inventory.offhand.any { it.`is`(urSyringe) }
            // Creative-mode players (instabuild) are exempt. Anyone else carrying the syringe
            // takes 0.5 magic damage per pulse.
            if (holding && !sp.abilities.instabuild) {
                sp.hurt(sp.damageSources().magic(), 0.5f)
            }
        }
    }

    // Tracks player UUID -> last right-clicked container block pos
    private val lastContainerPos = ConcurrentHashMap<UUID, BlockPos>()

    /**
     * Runs each tick on the server. Once a sampled-entity UUID is stored and the player holds no
     * filled metal syringe in either hand, glowing is removed from that entity and the key is
     * deleted, so clearing happens at most once per stored UUID.
     */
    private fun clearSampledMobGlowIfNeeded(player: Player) {
        if (player.level().isClientSide) return
        val tag = player.persistentData
        // With no stored UUID it returns before any hand or entity check.
        if (!tag.hasUUID("geneticscompoundvedition_last_sampled_entity")) return

        val holdingSampledSyringe =
            (player.mainHandItem.`is`(ModItems.METAL_SYRINGE.get()) && SyringeItem.hasBlood(player.mainHandItem)) ||
            (player.offhandItem.`is`(ModItems.METAL_SYRINGE.get()) && SyringeItem.hasBlood(player.offhandItem))
        // While a filled metal syringe is in either hand, the glow stays on and the check repeats
        // next tick.
        if (holdingSampledSyringe) return

        // runCatching turns a malformed entry into null. No entity is touched then, but the key is
        // still removed below.
        val entityUuid = runCatching { tag.getUUID("geneticscompoundvedition_last_sampled_entity") }.getOrNull()
        if (entityUuid != null) {
            // The entity is looked up only in the player's current ServerLevel. If it is in
            // another dimension or unloaded, its glow stays, but the key is still dropped.
            val entity = (player.level() as? ServerLevel)?.getEntity(entityUuid)
            val living = entity as? LivingEntity
            if (living != null) {
                living.removeEffect(MobEffects.GLOWING)
                living.setGlowingTag(false)
            }
        }

        tag.remove("geneticscompoundvedition_last_sampled_entity")
    }

    /**
     * Handles three things on item pickup: records a moved snapshot-tagged item in a temporal
     * dimension, blocks pickup of time-stopped items, and hurts players who pick up any syringe
     * other than the metal one.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPickUpItem(event: EntityItemPickupEvent) {
        val itemEntity = event.item
        val originalStack = itemEntity.item
        val player = event.entity

        val tag = originalStack.tag
        // Both tags must be stored as int arrays (the NBT form of a UUID). The item must not be
        // frozen and the picker must be a server player.
        if (tag != null && !TimeStopManager.isFrozen(itemEntity.uuid) && tag.contains("TemporalSnapshotId", Tag.TAG_INT_ARRAY.toInt()) &&
            tag.contains("TemporalItemId", Tag.TAG_INT_ARRAY.toInt()) && player is ServerPlayer) {
            val level = player.level()
            if (TemporalDimensionRegistry.isTemporalDimension(level)) {
                val snapshotId = runCatching { tag.getUUID("TemporalSnapshotId") }.getOrNull() ?: return
                val temporalId = runCatching { tag.getUUID("TemporalItemId") }.getOrNull() ?: return
                // Moves are recorded only for snapshots the manager still holds. An unknown
                // snapshot id is ignored.
                if (TemporalSnapshotManager.getSnapshot(snapshotId) != null) {
                    TemporalSnapshotManager.recordMovedItem(snapshotId, temporalId)
                }
            }
        }

        // Frozen items can't be picked up at all. Since this check comes after the temporal block,
        // a frozen item is neither recorded nor collected.
        if (TimeStopManager.isFrozen(itemEntity.uuid)) {
            event.isCanceled = true
            return
        }

        if (SyringeItem.isSyringe(originalStack)) {
            // The metal syringe is picked up with no harm. Any other syringe is still picked up
            // but costs 1 damage.
            if (originalStack.`is`(ModItems.METAL_SYRINGE.get())) return

            // The item entity's owner is passed to the damage source as the thrower when it is a
            // living entity, and null otherwise.
            val thrower = itemEntity.owner as? LivingEntity
            player.hurt(SyringeItem.damageSourceStepOnSyringe(player.level(), thrower), 1f)
            // A contaminated syringe also poisons for 60 ticks, three seconds.
            if (SyringeItem.isContaminated(originalStack)) {
                player.addEffect(MobEffectInstance(MobEffects.POISON, 60))
            }
        }
    }

    /**
     * When Forge clones the player entity (after death or on return from the End), the old
     * player's PlayerPersisted compound is merged into the new player's, so data kept there
     * carries over.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerClone(event: PlayerEvent.Clone) {
        val original = event.original
        // A copy is merged so the new player shares no tag objects with the discarded entity.
        val originalPersist = original.persistentData.getCompound("PlayerPersisted").copy()
        val player = event.entity
        val playerPersist = player.persistentData.getCompound("PlayerPersisted")
        // merge overwrites keys present on both sides with the old player's values, merging
        // compound values recursively, and keeps keys that only the new player has.
        playerPersist.merge(originalPersist)
        // getCompound returns a fresh empty compound when the key is missing, so the merged tag
        // must be put back to be stored.
        player.persistentData.put("PlayerPersisted", playerPersist)
    }

    /**
     * Login order: gene data is synced first (even for non-server players), then the power data
     * packet is sent. After that, a time-stop freeze or a pocket-dimension stay left over from
     * before is cleared, and the psychic-link login handling runs.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLogIn(event: PlayerEvent.PlayerLoggedInEvent) {
        GenesData.syncPlayer(event.entity)
        val player = event.entity as? ServerPlayer ?: return
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)

        // Unfreeze player if they were inside a timestop
        if (TimeStopManager.isFrozen(player.uuid)) {
            TimeStopManager.unfreezeFromAllTimestops(player.uuid)
        }

        // The player is told they were returned only when forceExitFromPocket reports true.
        if (PocketDimensionPower.forceExitFromPocket(player)) {
            player.sendSystemMessage(Component.literal("§d✦ You were returned from the pocket dimension."))
        }

        PsychicLinkPower.handlePlayerLogin(player)
    }

    /**
     * Logout releases what the player holds: power cleanups, entities this player froze, freezes
     * applied to the player by others, and psychic-link and teleport state.
     */
    @SubscribeEvent
    @JvmStatic
    fun onLogOut(event: PlayerEvent.PlayerLoggedOutEvent) {
        val player = event.entity as? ServerPlayer ?: return

        DensityControlPower.forceCleanup(player)

        LifeEnjoyerPower.forceCleanup(player)

        // Unfreeze all entities frozen by this player
        val frozen = TimeStopManager.getPlayerFrozenEntities(player.uuid)
        // Only a player who froze entities sends the deactivation to nearby players and clears
        // their freeze record.
        if (frozen.isNotEmpty()) {
            // The loop walks a snapshot made by toList(), so any change unfreezeEntity makes to
            // the stored collection can't disturb the iteration.
            frozen.toList().forEach { TimeStopManager.unfreezeEntity(player, it) }
            TimeStopManager.sendTimestopDeactivationToNearbyPlayers(player)
            TimeStopManager.clearPlayerFreeze(player.uuid)
        }

        // Clean up any remaining time stop freezes from others
        if (TimeStopManager.isFrozen(player.uuid)) {
            // A player who was frozen, rather than the one freezing, is released from every time
            // stop.
            TimeStopManager.unfreezeFromAllTimestops(player.uuid)
        }

        PsychicLinkPower.handlePlayerLogout(player)

        HughieTeleportPower.handlePlayerLogout(player)
    }

    /**
     * A server player's death while astral projecting is cancelled and turned into a return to the
     * body at 1 health. Any other death cleans up power state and records where the player died.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPlayerDeath(event: LivingDeathEvent) {
        val player = event.entity as? ServerPlayer ?: return

        // Psychic Link - death during astral projection returns the player to the body instead
        if (player.persistentData.getBoolean("psylink_proj_active")) {
            // Cancelling LivingDeathEvent keeps the player alive. Health is set to 1 after the
            // return so the player isn't left at a lethal value.
            event.isCanceled = true
            PsychicLinkPower.returnFromProjection(player, true)
            player.health = 1f
            return
        }

        // These are the same cleanups as on logout, so these power states end at death too.
        DensityControlPower.forceCleanup(player)
        LifeEnjoyerPower.forceCleanup(player)
        PsychicLinkPower.handlePlayerDeath(player)

        // Death reuses the teleport power's logout handling.
        HughieTeleportPower.handlePlayerLogout(player)

        // Store death position for death-teleport support
        player.persistentData.putBoolean("_tele_death_set", true)
        // The _tele_death_set flag is written with the coordinates so readers can tell a stored
        // position from an absent one, since missing int keys read as 0.
        player.persistentData.putInt("_tele_death_x", player.blockX)
        player.persistentData.putInt("_tele_death_y", player.blockY)
        player.persistentData.putInt("_tele_death_z", player.blockZ)
        player.persistentData.putString("_tele_death_dim", player.level().dimension().location().toString())
    }

    /**
     * After a dimension change, the client gets gene and power data again.
     */
    @SubscribeEvent
    @JvmStatic
    fun onChangeDimension(event: PlayerEvent.PlayerChangedDimensionEvent) {
        GenesData.syncPlayer(event.entity)
        val player = event.entity as? ServerPlayer ?: return
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    /**
     * LOWEST priority lets other respawn handlers run first, so the data synced reflects whatever
     * they changed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onPlayerRespawn(event: PlayerEvent.PlayerRespawnEvent) {
        GenesData.syncPlayer(event.entity)
        val player = event.entity as? ServerPlayer ?: return
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
    }

    @SubscribeEvent
    @JvmStatic
    fun onSendChatMessage(event: ServerChatEvent) {
        OtherGenes.handleEmeraldHeart(event)
    }

    /**
     * When a server player starts tracking a living entity, that observer is sent the entity's
     * genes. If the tracked entity is an astral-projecting server player, it is then hidden from
     * every observer except the linked partner.
     */
    @SubscribeEvent
    @JvmStatic
    fun onStartTracking(event: PlayerEvent.StartTracking) {
        val observer = event.entity as? ServerPlayer ?: return
        val trackedEntity = event.target as? LivingEntity ?: return
        val genes = GenesData.getGeneHolders(
            trackedEntity
        )
        val packet = SetGenesPacket(
            trackedEntity.id,
            genes
        )
        packet.messagePlayer(observer)

        // Hide astral projected players from non-linked observers
        val target = trackedEntity as? ServerPlayer ?: return
        if (!target.persistentData.getBoolean("psylink_proj_active")) return
        val partnerUUIDStr = target.persistentData.getString("psylink_partner_uuid")
        // If the stored partner string is missing or malformed, UUID.fromString throws and the
        // result is null. No observer matches null, so the projection is hidden from everyone.
        val partnerUUID = runCatching { UUID.fromString(partnerUUIDStr) }.getOrNull()
        // Only hide from players who aren't the linked partner
        if (observer.uuid != partnerUUID) {
            PsychicLinkPower.hideProjectedPlayerFrom(target, observer)
        }
    }

    /**
     * Swift Learner doubles the orb's value before it is collected, so a 7-point orb gives 14.
     */
    @SubscribeEvent
    @JvmStatic
    fun onPickupXp(event: PlayerXpEvent.PickupXp) {
        val player = event.entity
        if (!GenesData.hasGene(player,
                ModGenes.SWIFT_LEARNER
            )
        ) return
        val orb = event.orb
        orb.value *= 2
    }

    // Iron Stomach
    @SubscribeEvent
    @JvmStatic
    fun onMobEffectAdded(event: MobEffectEvent.Added) {
        val entity = event.entity
        if (!GenesData.hasGene(entity, ModGenes.IRON_STOMACH)) return
        val effect = event.effectInstance.effect
        // This is a second check after the Applicable handler below: poison or hunger that still
        // gets added is removed at once.
        if (effect == MobEffects.POISON || effect == MobEffects.HUNGER) {
            entity.removeEffect(effect)
        }
    }

    // Iron Stomach - prevent effect from ever being applied
    @SubscribeEvent
    @JvmStatic
    fun onMobEffectApplicable(event: MobEffectEvent.Applicable) {
        val entity = event.entity
        if (!GenesData.hasGene(entity, ModGenes.IRON_STOMACH)) return
        val effect = event.effectInstance.effect
        if (effect == MobEffects.POISON || effect == MobEffects.HUNGER) {
            // DENY makes the effect inapplicable. Other effects keep their default result.
            event.result = Event.Result.DENY
        }
    }

    // Astral Projection - damage to the clone is passed through to its owner
    @SubscribeEvent
    @JvmStatic
    fun onAstralCloneDamaged(event: LivingHurtEvent) {
        // Only a PlayerCloneEntity flagged is_astral_clone passes its damage on.
        val clone = event.entity as? PlayerCloneEntity ?: return
        if (!clone.persistentData.getBoolean("is_astral_clone")) return
        // A missing or malformed owner_uuid throws inside runCatching and ends the handler.
        val ownerUUID = runCatching {
            UUID.fromString(clone.persistentData.getString("owner_uuid"))
        }.getOrNull() ?: return
        // The owner is searched for only in the clone's own ServerLevel. An owner who is in
        // another dimension or offline takes nothing.
        val owner = (clone.level() as? ServerLevel)?.getEntity(ownerUUID) as? ServerPlayer ?: return
        // The owner is hurt with the same source, and the amount as it stands when this handler
        // runs.
        owner.hurt(event.source, event.amount)
        // Not cancelled - the clone takes its own damage too
    }

    // Mob genes: every mob that can take the goals gets them; each acts only while its gene is there
    @SubscribeEvent
    @JvmStatic
    fun onMobJoinLevel(event: EntityJoinLevelEvent) {
        // Every PathfinderMob gets these goals when it joins a level, with or without a gene.
        val mob = event.entity as? PathfinderMob ?: return
        // Client-side joins are skipped, so the goals exist only on the server.
        if (event.level.isClientSide) return
        mob.f_21345_.m_25352_(1, FrenzyMeleeAttackGoal(mob, 1.0, true))
        mob.f_21345_.m_25352_(4, FollowGeneHolderGoal(mob))
        mob.f_21346_.m_25352_(1, FrenzyTargetGoal(mob, LivingEntity::class.java))
    }

    // Web Defense: a web is placed where the attacker of the gene's holder stands
    @SubscribeEvent
    @JvmStatic
    fun onLivingHurtWebDefense(event: LivingHurtEvent) {
        val level = event.entity.level()
        // The web goes at the block position of the entity the damage source names. Damage with no
        // such entity, like fall damage, returns here.
        val pos = event.source.entity?.blockPosition() ?: return
        // The web is placed only on the server, only for a Web Defense holder, and only into an
        // empty block, so no existing block is replaced.
        if (level.isClientSide || !GenesData.hasGene(event.entity, ModGenes.WEB_DEFENSE) || !level.isEmptyBlock(pos)) return
        level.setBlockAndUpdate(pos, ModBlocks.WEB_DEFENSE.get().defaultBlockState())
    }

    // Track the last target attacked by a player (server only)
    @SubscribeEvent
    @JvmStatic
    fun onLivingHurtTrackAttacker(event: LivingHurtEvent) {
        // Each hit by a server player overwrites the UUID and amount of that player's last target.
        // Damage from non-players is ignored.
        if (event.entity.level().isClientSide) return
        val attacker = event.source.entity as? ServerPlayer ?: return
        attacker.persistentData.putString(
            "_last_attacked_uuid",
            event.entity.uuid.toString()
        )
        // The amount stored is the value when this normal-priority handler runs, after any
        // HIGH-priority handler has acted.
        attacker.persistentData.putFloat("_last_attacked_dmg", event.amount)
    }

    // Damage Control - redirect damage to target while a transfer is active
    @SubscribeEvent(priority = EventPriority.HIGH)
    @JvmStatic
    fun onLivingHurtRedirectDamageControl(event: LivingHurtEvent) {
        // Runs at HIGH priority, before this file's normal-priority hurt handlers. When it
        // cancels, Forge skips the handlers that don't receive cancelled events, so the player
        // neither takes the hit nor triggers Web Defense or attacker tracking.
        val player = event.entity as? ServerPlayer ?: return
        if (player.level().isClientSide) return
        val data = CompoundVData.getCompoundVData(player)
        // Redirecting needs DamageControlPower as the primary power, an active transfer and a
        // stored target UUID. Otherwise the damage is left alone.
        if (!data.hasPower() || data.powerInstance !is DamageControlPower) return
        if (!DamageControlPower.isTransferActive(player)) return
        val targetUUID = DamageControlPower.getActiveTargetUUID(player) ?: return
        val target = DamageControlPower.findTarget(player, targetUUID)
        // If the target can't be found, the transfer ends and the damage lands on the player as
        // normal.
        if (target == null) {
            DamageControlPower.clearTransfer(player)
            player.sendSystemMessage(Component.literal("§cTarget lost — damage transfer ended."))
            return
        }
        // The full amount hits the target as magic damage, whatever the original source was.
        target.hurt(player.damageSources().magic(), event.amount)
        event.isCanceled = true
    }

    // Glass Path fall immunity + Soldier Boy fall immunity
    @SubscribeEvent
    @JvmStatic
    fun onLivingFall(event: LivingFallEvent) {
        // Fall damage is cancelled for Glass Path only when landing on one of the player's level-1
        // platforms, and for Soldier Boy always. The primary slot is checked first, then the
        // secondary.
        val player = event.entity as? ServerPlayer ?: return
        val data = CompoundVData.getCompoundVData(player)

        // Check both primary and secondary power slots so any combination works
        if (data.hasPower()) {
            val primaryPower = data.powerInstance
            // When the primary power is GlassPathPower and the fall is not onto a platform, the
            // secondary slot is still checked.
            if (primaryPower is GlassPathPower) {
                // The block just under the player must be in the player's l1Platforms set. With no
                // set recorded, Glass Path gives no immunity.
                val below = player.blockPosition().below()
                val platforms = GlassPathPower.l1Platforms[player.uuid]
                if (platforms != null && below in platforms) {
                    event.isCanceled = true
                    return
                }
            }
            if (primaryPower is SoldierBoyPower) {
                event.isCanceled = true
                return
            }
        }
        // This is reached even when the primary slot has no power. With no secondary power the
        // check ends.
        val secondaryPower = data.secondaryPowerInstance ?: return
        if (secondaryPower is GlassPathPower) {
            val below = player.blockPosition().below()
            val platforms = GlassPathPower.l1Platforms[player.uuid]
            if (platforms != null && below in platforms) {
                event.isCanceled = true
            }
        } else if (secondaryPower is SoldierBoyPower) {
            event.isCanceled = true
        }
    }

    // Psychic Link: projections below level 4 can't left-click blocks
    @SubscribeEvent(priority = EventPriority.HIGH)
    @JvmStatic
    fun onLeftClickBlockProjection(event: PlayerInteractEvent.LeftClickBlock) {
        if (event.level.isClientSide) return
        val player = event.entity as? ServerPlayer ?: return
        // A null level means the player isn't projecting, and the click goes through. Projections
        // at level 4 or above may also break blocks.
        val projectionLevel = PsychicLinkPower.getProjectionLevel(player)
        if (projectionLevel != null) {
            if (projectionLevel < 4) {
                event.isCanceled = true
            }
            return
        }
    }

    /**
     * Applies the same rule to damage: an attacker projecting below level 4 deals none. At HIGH
     * priority, the cancel happens before the normal-priority hurt handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    @JvmStatic
    fun onLivingHurtProjection(event: LivingHurtEvent) {
        if (event.entity.level().isClientSide) return
        val attacker = event.source.entity as? ServerPlayer ?: return
        val projectionLevel = PsychicLinkPower.getProjectionLevel(attacker)
        if (projectionLevel != null) {
            if (projectionLevel < 4) {
                event.isCanceled = true
            }
            return
        }
    }

    // Block right-clicks: projection limits, teleport confirmation, Glass Path walls and container tracking
    @SubscribeEvent
    @JvmStatic
    fun onRightClickBlock(event: PlayerInteractEvent.RightClickBlock) {
        // Each step may end the handler. A projection below level 4 cancels the click. A
        // SPECTATING Hughie state cancels it and tries to confirm the teleport. A temporal
        // dimension stops the rest. Then come Glass Path walls and container tracking.
        if (event.level.isClientSide) return
        val player = event.entity as? ServerPlayer ?: return
        val projectionLevel = PsychicLinkPower.getProjectionLevel(player)
        if (projectionLevel != null && projectionLevel < 4) {
            event.isCanceled = true
            return
        }

        // Hughie's Teleport - Block interaction during SPECTATING, confirm teleport on right-click
        val data = CompoundVData.getCompoundVData(player)
        if (data.powerData.getString("_hughie_state") == "SPECTATING") {
            event.isCanceled = true
            HughieTeleportPower.tryConfirmTeleport(player)
            return
        }

        val serverLevel = player.level() as? ServerLevel ?: return
        // In a temporal dimension, neither wall placement nor container tracking happens.
        if (TemporalDimensionRegistry.isTemporalDimension(serverLevel)) return

        // Glass Path: right-click with empty hands to place a wall (the event comes once for each
        // hand; the main hand's places it)
        if (event.hand == InteractionHand.MAIN_HAND && player.mainHandItem.isEmpty && player.offhandItem.isEmpty) {
            val cvData = CompoundVData.getCompoundVData(player)
            val isGlassPathPrimary = cvData.powerInstance is GlassPathPower
            val isGlassPathSecondary = cvData.secondaryPowerInstance is GlassPathPower
            if (isGlassPathPrimary || isGlassPathSecondary) {
                GlassPathPower.handleWallPlacement(player)
            }
        }

        val pos = event.pos
        // Only block entities that are Containers are tracked, as an immutable copy of the
        // position. A later right-click on another container replaces the entry.
        val be = serverLevel.getBlockEntity(pos) ?: return
        if (be is Container) {
            lastContainerPos[player.uuid] = pos.immutable()
        }
    }

    // Record containers holding temporal items when they are closed
    @SubscribeEvent
    @JvmStatic
    fun onContainerClose(event: PlayerContainerEvent.Close) {
        // Outside temporal dimensions, the last right-clicked container position is taken and
        // removed, so one close uses it up. Each non-player slot is then checked for a live
        // snapshot tag.
        val player = event.entity as? ServerPlayer ?: return
        if (TemporalDimensionRegistry.isTemporalDimension(player.level())) return
        // If no container block was right-clicked since the last close, nothing is recorded.
        val pos = lastContainerPos.remove(player.uuid) ?: return
        val serverLevel = player.level() as? ServerLevel ?: return

        var recordedAny = false
        val container = event.container
        for (slot in container.slots) {
            // Slots backed by the player's own inventory are skipped, so only the container's
            // items count.
            if (slot.container == player.inventory) continue
            val stack = slot.item
            if (stack.isEmpty) continue
            val tag = stack.tag ?: continue
            if (!tag.contains("TemporalSnapshotId", Tag.TAG_INT_ARRAY.toInt())) continue
            val snapshotId = runCatching { tag.getUUID("TemporalSnapshotId") }.getOrNull() ?: continue
            // Each slot with a known snapshot records the container, so one container may be
            // recorded several times. The message is sent once if any slot recorded it.
            if (TemporalSnapshotManager.getSnapshot(snapshotId) != null) {
                TemporalSnapshotManager.recordTouchedContainer(snapshotId, serverLevel, pos)
                recordedAny = true
            }
        }
        if (recordedAny) {
            player.sendSystemMessage(Component.literal("Temporal container recorded for time travel synchronization."))
        }
    }

    // Pyro hunger restore on block break
    @SubscribeEvent
    @JvmStatic
    fun onBreakBlock(event: BlockEvent.BreakEvent) {
        // Block breaking is cancelled while dimensionally shifted. Otherwise, breaking fire or
        // soul fire restores food for Pyrokinesis users.
        val player = event.player as? ServerPlayer ?: return
        if (player.level().isClientSide) return

        // Cancel block breaking while dimensionally shifted
        if (DimensionalShiftPower.isShifted(player.uuid)) {
            event.isCanceled = true
            return
        }

        // Pyro hunger restore
        val state = event.state
        if (state.block != Blocks.FIRE && state.block != Blocks.SOUL_FIRE) return
        val cvData = CompoundVData.getCompoundVData(player)
        // The primary slot needs hasPower(). The secondary only needs its instance.
        val isPrimary = cvData.hasPower() && cvData.powerInstance is PyrokinesisPower
        val isSecondary = cvData.secondaryPowerInstance is PyrokinesisPower
        if (!isPrimary && !isSecondary) return
        // When both slots hold Pyrokinesis, the primary slot's level is used.
        val level = if (isPrimary) cvData.powerLevel else cvData.secondaryPowerLevel
        val current = player.foodData.foodLevel
        // Food rises by the power level, capped at 20. A player at 17 with level 5 reaches 22,
        // which is clamped to 20.
        player.foodData.foodLevel = (current + level).coerceAtMost(20)
    }

    // Ink Maker gene: Right-click with a glass bottle in the offhand creates an ink sac
    @SubscribeEvent
    @JvmStatic
    fun onRightClickItem(event: PlayerInteractEvent.RightClickItem) {
        val player = event.entity

        // Without Ink Maker, the right-click goes on as normal.
        if (!GenesData.hasGene(player, ModGenes.INK_MAKER)) return

        val handled = handleInkMakerUse(player)
        if (handled) {
            event.isCanceled = true
            // A handled click is cancelled with SUCCESS, so the held item's own use doesn't run.
            // This happens on the client too, where any glass bottle in the offhand counts as
            // handled.
            event.cancellationResult = InteractionResult.SUCCESS
        }
    }

    // Right-click in the air: the event fires on the client only, once for each empty hand (the
    // main hand's first), so the click is handed on to the server once, to the handler below and
    // to Pyrokinesis' fire blast, which wants an empty main hand
    @SubscribeEvent
    @JvmStatic
    fun onRightClickEmpty(event: PlayerInteractEvent.RightClickEmpty) {
        // With both hands empty, both events fire and only the main hand's sends. With an item in
        // the main hand and nothing in the offhand, only the offhand event fires, and it sends.
        if (event.hand == InteractionHand.OFF_HAND && event.entity.mainHandItem.isEmpty) return
        RightClickEmptyPacket.INSTANCE.messageServer()
        PyroFireballPacket.INSTANCE.messageServer()
    }

    // Right-click in the air, on the server (RightClickEmptyPacket). The Ink Maker gene's glass
    // bottle in the offhand is used through onRightClickItem.
    fun onRightClickEmpty(player: ServerPlayer) {
        // Hughie's Teleport - Confirm teleport on right-click in spectator mode
        val data = CompoundVData.getCompoundVData(player)
        // The SPECTATING teleport confirmation takes precedence, so no wall is placed on that
        // click.
        if (data.powerData.getString("_hughie_state") == "SPECTATING") {
            HughieTeleportPower.tryConfirmTeleport(player)
            return
        }

        // Glass Path: right-click air to place a wall
        val isGlassPathPrimary = data.powerInstance is GlassPathPower
        // Either power slot holding GlassPathPower is enough to place a wall.
        val isGlassPathSecondary = data.secondaryPowerInstance is GlassPathPower
        if (isGlassPathPrimary || isGlassPathSecondary) {
            GlassPathPower.handleWallPlacement(player)
        }
    }

    // Shared logic for Ink Maker gene - glass bottle → ink sac
    private fun handleInkMakerUse(player: Player): Boolean {
        // Returns false only when the offhand holds no glass bottle. Otherwise it returns true: on
        // the client at once, and on the server both on cooldown and after a conversion.
        val offhand = player.offhandItem
        if (!offhand.`is`(Items.GLASS_BOTTLE)) return false
        // The server makes the ink; the client only takes the click as handled.
        if (player.level().isClientSide) return true

        val currentTime = player.level().gameTime
        // 6000 ticks. For example, with the last use at 10000 and now 13000, 3000 ticks have
        // passed, which is under 6000, so the player is told (6000 - 3000) / 20 = 150s remain.
        val COOLDOWN_TICKS = 20L * 60 * 5  // 5 minutes
        val inkMakerKey = "ink_maker_last_use"
        val persistentData = player.persistentData
        val lastUseTime = persistentData.getLong(inkMakerKey)

        // A first use (no stored time) is never on cooldown, however young the world.
        if (persistentData.contains(inkMakerKey) && currentTime - lastUseTime < COOLDOWN_TICKS) {
            val timeLeft = (COOLDOWN_TICKS - (currentTime - lastUseTime)) / 20
            player.sendSystemMessage(Component.literal("Ink Maker cooldown: ${timeLeft.toInt()}s remaining"))
            return true // consume the event
        }

        // Consume glass bottle, give ink sac
        offhand.shrink(1)
        val inkSac = ItemStack(Items.INK_SAC, 1)
        // If the inventory can't take the ink sac, it is dropped at the player instead.
        if (!player.addItem(inkSac)) {
            player.drop(inkSac, false)
        }

        // The use time is stored only after a conversion, so a cooldown message never restarts the
        // timer.
        persistentData.putLong(inkMakerKey, currentTime)
        player.sendSystemMessage(Component.literal("Created ink from glass bottle!"))
        return true
    }
}
