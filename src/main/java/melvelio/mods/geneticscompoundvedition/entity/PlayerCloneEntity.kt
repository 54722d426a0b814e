/*
 * Defines a mob bound to one owner by UUID that is either friendly to that owner or hostile toward
 * it. The owner UUID, the friendliness flag and a serialized profile live in synced entity data,
 * and the private setters update caches of the resolved owner entity and decoded profile. The goal
 * classes nested below read isFriendly and the behavior stored in persistentData under
 * "clone_behavior" to choose between following the owner, defending it, attacking other mobs, or
 * hunting the owner. The override of m_6779_ filters every candidate target, and save and load
 * carry the same three values under their own keys.
 */
package melvelio.mods.geneticscompoundvedition.entity

import com.mojang.authlib.GameProfile

import java.util.EnumSet
import java.util.Optional
import java.util.UUID

import melvelio.mods.geneticscompoundvedition.registry.ModEntityTypes

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.OwnableEntity
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal
import net.minecraft.world.entity.ai.goal.RandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.ai.goal.target.TargetGoal
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ElytraItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class PlayerCloneEntity : Monster, OwnableEntity {
    /**
     * Last resolved owner entity. getMaster reuses it while its m_213877_ is false, and the
     * masterUuid setter clears it so that a new UUID is looked up again.
     */
    private var cachedMaster: LivingEntity? = null
    /**
     * Decoded profile. Only the gameProfile getter and setter assign it.
     */
    private var cachedGameProfile: GameProfile? = null

    companion object {
        /**
         * Synced keys. m_8097_ gives them their starting values: an empty Optional, true and a
         * fresh CompoundTag.
         */
        private val MASTER_UUID: EntityDataAccessor<Optional<UUID>> =
            SynchedEntityData.m_135353_(PlayerCloneEntity::class.java, EntityDataSerializers.f_135041_)
        private val IS_FRIENDLY: EntityDataAccessor<Boolean> =
            SynchedEntityData.m_135353_(PlayerCloneEntity::class.java, EntityDataSerializers.f_135035_)
        private val GAME_PROFILE_NBT: EntityDataAccessor<CompoundTag> =
            SynchedEntityData.m_135353_(PlayerCloneEntity::class.java, EntityDataSerializers.f_135042_)

        /**
         * Starts from Monster.m_33035_ and overrides five attributes with the fixed values 20,
         * 0.25, 3, 32 and 2.
         */
        fun createAttributes(): AttributeSupplier.Builder {
            return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 2.0)
        }
    }

    constructor(entityType: EntityType<out PlayerCloneEntity>, level: Level) : super(entityType, level)

    /**
     * Sets the owner and friendliness through the private setters. Only on a ServerLevel does it
     * also resolve a profile for the owner UUID, so on other levels the profile stays whatever the
     * synced tag holds.
     */
    constructor(level: Level, ownerUuid: UUID, isFriendly: Boolean) : this(ModEntityTypes.PLAYER_CLONE.get(), level) {
        this.masterUuid = ownerUuid
        this.isFriendly = isFriendly

        if (level is ServerLevel) {
            val server = level.m_7654_()
            // A null from m_129927_ and an empty Optional both end as null here, which takes the
            // fallback branch below.
            val gameProfile = server.m_129927_()?.m_11002_(ownerUuid)?.orElse(null)
            if (gameProfile != null) {
                this.gameProfile = gameProfile
            } else {
                // The fallback keeps the owner UUID with a null name, so save still writes a
                // GameProfile tag.
                this.gameProfile = GameProfile(ownerUuid, null)
            }
        }
    }

    override fun m_8097_() {
        super.m_8097_()
        this.f_19804_.m_135372_(MASTER_UUID, Optional.empty<UUID>())
        this.f_19804_.m_135372_(IS_FRIENDLY, true)
        this.f_19804_.m_135372_(GAME_PROFILE_NBT, CompoundTag())
    }

    /**
     * An empty Optional in the synced slot reads as null. This is the only source getMaster uses
     * for its lookup.
     */
    var masterUuid: UUID?
        get() = this.f_19804_.m_135370_(MASTER_UUID).orElse(null)
        private set(value) {
            this.f_19804_.m_135381_(MASTER_UUID, Optional.ofNullable(value))
            cachedMaster = null
        }

    /**
     * Resolves the owner only on a ServerLevel. On any other level the safe cast yields null and
     * nothing is cached, so every call repeats the lookup. A lookup that finds no LivingEntity
     * also stores null and returns it.
     */
    fun getMaster(): LivingEntity? {
        if (cachedMaster != null && !cachedMaster!!.m_213877_()) {
            return cachedMaster
        }
        val uuid = masterUuid ?: return null
        cachedMaster = (m_9236_() as? ServerLevel)?.m_8791_(uuid) as? LivingEntity
        return cachedMaster
    }

    /**
     * Both OwnableEntity hooks route to the synced owner data, so owner queries match what the
     * goals use.
     */
    override fun m_269323_(): LivingEntity? = getMaster()

    override fun m_21805_(): UUID? = masterUuid

    /**
     * The setter is private, so only the secondary constructor and m_7378_ change friendliness.
     */
    var isFriendly: Boolean
        get() = this.f_19804_.m_135370_(IS_FRIENDLY)
        private set(value) = this.f_19804_.m_135381_(IS_FRIENDLY, value)

    /**
     * Returns the cache first. Otherwise it decodes the synced tag when m_128456_ reports false
     * and caches the result. Once the cache is filled, this getter returns it without reading the
     * synced tag again.
     */
    var gameProfile: GameProfile?
        get() {
            if (cachedGameProfile != null) {
                return cachedGameProfile
            }
            val nbt = this.f_19804_.m_135370_(GAME_PROFILE_NBT)
            if (!nbt.m_128456_()) {
                cachedGameProfile = NbtUtils.m_129228_(nbt)
                return cachedGameProfile
            }
            return null
        }
        /**
         * Encodes into a fresh tag, publishes it through synced data and keeps the same object in
         * the cache, so reads on this side need no decoding.
         */
        private set(value) {
            val nbt = NbtUtils.m_129230_(CompoundTag(), value)
            this.f_19804_.m_135381_(GAME_PROFILE_NBT, nbt)
            cachedGameProfile = value
        }

    /**
     * STAY_PUT turns off both following and defending the owner. ATTACK_ALL additionally lets a
     * friendly clone target nearby mobs. DEFEND_SELF keeps following and defending but not mob
     * hunting.
     */
    enum class CloneBehavior {
        STAY_PUT,
        DEFEND_SELF,
        ATTACK_ALL
    }

    /**
     * valueOf matches names exactly and is case-sensitive. Any stored string that is not a
     * constant name throws and falls back to STAY_PUT.
     */
    fun getCloneBehavior(): CloneBehavior {
        val behaviorStr = persistentData.m_128461_("clone_behavior")
        return try {
            CloneBehavior.valueOf(behaviorStr)
        } catch (e: Exception) {
            CloneBehavior.STAY_PUT
        }
    }

    /**
     * Stores the constant's name, which is the form getCloneBehavior parses back.
     */
    fun setCloneBehavior(behavior: CloneBehavior) {
        persistentData.m_128359_("clone_behavior", behavior.name)
    }

    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        // With stopDistance 2 and startDistance 10, following starts once the master is more than
        // 10 blocks away (squared 100) and continues while the master is farther than 2 blocks
        // (squared 4).
        f_21345_.m_25352_(1, FollowMasterGoal(this, 1.0, 2.0f, 10.0f))
        // The melee goal acts on whatever the target goals pick. Because the follow goal at
        // priority 1 refuses to start or continue while m_5448_ is non-null, attacking takes over
        // as soon as a target exists.
        f_21345_.m_25352_(2, MeleeAttackGoal(this, 1.0, false))
        f_21345_.m_25352_(7, RandomStrollGoal(this, 0.8))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 8.0f))
        f_21345_.m_25352_(9, RandomLookAroundGoal(this))
        f_21346_.m_25352_(1, DefendMasterTargetGoal(this))
        f_21346_.m_25352_(2, HurtByTargetGoal(this))
        // Only a friendly ATTACK_ALL clone passes this predicate, so hostile clones never use this
        // goal. For example, a friendly clone whose owner differs from this one's passes, while a
        // friendly clone of the same owner is skipped.
        f_21346_.m_25352_(
            4, NearestAttackableTargetGoal(
                this,
                Mob::class.java,
                true
            ) { mob -> isFriendly && getCloneBehavior() == CloneBehavior.ATTACK_ALL && mob != this && (mob !is PlayerCloneEntity || !mob.isFriendly || mob.masterUuid != masterUuid) })
        // Priority 3 puts this goal between revenge targeting and mob hunting, but it only starts
        // for non-friendly clones.
        f_21346_.m_25352_(3, HostileMasterGoal(this))
    }

    override fun m_8119_() {
        super.m_8119_()
        // Astral clones stay frozen in place and give off particles
        if (!m_9236_().f_46443_ && persistentData.m_128471_("is_astral_clone")) {
            m_20256_(Vec3.f_82478_)
            f_21344_.m_26573_()
            m_6710_(null)
            // With the modulo 3 on m_46467_, bursts fall on game times 300, 303, 306 and so on.
            // Each burst is three particles one block above the feet, spread 0.3, 0.5 and 0.3.
            if (m_9236_().m_46467_() % 3L == 0L) {
                (m_9236_() as? ServerLevel)?.m_8767_(
                    ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0,
                    m_20189_(), 3, 0.3, 0.5, 0.3, 0.02
                )
            }
        }
    }

    /**
     * Holds the MOVE and LOOK flags while active. m_8056_ does nothing, so the first path request
     * happens in the first m_8037_ tick.
     */
    private class FollowMasterGoal(
        private val clone: PlayerCloneEntity,
        private val speedModifier: Double,
        private val stopDistance: Float,
        private val startDistance: Float
    ) : Goal() {
        init {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
        }

        override fun m_8036_(): Boolean {
            if (!clone.isFriendly) return false
            if (clone.getCloneBehavior() == CloneBehavior.STAY_PUT) return false
            if (clone.m_5448_() != null) return false
            val master = clone.getMaster() ?: return false
            if (master.m_5833_()) return false
            // Example: an owner 12 blocks away gives a squared distance of 144, which is not below
            // 100, so following starts.
            if (clone.m_20280_(master) < startDistance * startDistance) return false
            return true
        }

        override fun m_8045_(): Boolean {
            if (!clone.isFriendly) return false
            if (clone.getCloneBehavior() == CloneBehavior.STAY_PUT) return false
            if (clone.m_5448_() != null) return false
            val master = clone.getMaster() ?: return false
            // Continues only while m_26571_ on the navigation is false and the squared distance
            // exceeds stopDistance squared. Unlike m_8036_, it does not check m_5833_ on the
            // owner.
            return !clone.f_21344_.m_26571_() && clone.m_20280_(master) > stopDistance * stopDistance
        }

        override fun m_8056_() {}

        /**
         * Stopping navigation here keeps the clone from finishing an old path after the goal ends.
         */
        override fun m_8041_() {
            clone.f_21344_.m_26573_()
        }

        /**
         * Each tick it turns toward the owner and asks for a fresh path while the owner is still
         * beyond the stop distance, which is a squared distance of 4 for stopDistance 2.
         */
        override fun m_8037_() {
            val master = clone.getMaster() ?: return
            clone.f_21365_.m_24960_(master, 10.0f, clone.m_8132_().toFloat())
            if (clone.m_20280_(master) > stopDistance * stopDistance) {
                clone.f_21344_.m_5624_(master, speedModifier)
            }
        }
    }

    /**
     * Checks candidates in a fixed order and takes the first one found: the owner's m_21188_, the
     * owner's m_21214_, the monster nearest the owner, then the nearest mob already targeting the
     * owner. Each candidate must be alive and pass m_6779_.
     */
    private class DefendMasterTargetGoal(private val clone: PlayerCloneEntity) : TargetGoal(clone, false) {
        /**
         * Filled by m_8036_ and handed to the mob in m_8056_. It is cleared whenever the search
         * fails or the goal stops.
         */
        private var potentialTarget: LivingEntity? = null

        override fun m_8036_(): Boolean {
            if (!clone.isFriendly) return false
            val behavior = clone.getCloneBehavior()
            if (behavior == CloneBehavior.STAY_PUT) return false
            val master = clone.getMaster() ?: return false
            val masterAttacker = master.m_21188_()
            if (masterAttacker != null && masterAttacker.m_6084_() && clone.m_6779_(masterAttacker)) {
                potentialTarget = masterAttacker
                return true
            }
            val lastHurt = master.m_21214_()
            if (lastHurt != null && lastHurt.m_6084_() && clone.m_6779_(lastHurt)) {
                potentialTarget = lastHurt
                return true
            }
            // The search box is the owner's bounding box grown by 12 on each axis. Monsters are
            // ranked by squared distance to the owner, not to the clone.
            val nearbyMonsters = clone.m_9236_()
                .m_6443_(Monster::class.java, master.m_20191_().m_82400_(12.0)) { m: Monster -> m.m_6084_() && m != clone && clone.m_6779_(m) }
            if (nearbyMonsters.isNotEmpty()) {
                potentialTarget = nearbyMonsters.minByOrNull { it.m_20280_(master) }
                if (potentialTarget != null) return true
            }
            // This search uses a 16-block box around the clone and ranks by distance to the clone.
            // It only counts mobs whose m_5448_ is the owner.
            val nearbyHostiles = clone.m_9236_()
                .m_6443_(Mob::class.java, clone.m_20191_().m_82400_(16.0)) { m: Mob -> m.m_6084_() && m != clone && m.m_5448_() == master && clone.m_6779_(m) }
            if (nearbyHostiles.isNotEmpty()) {
                potentialTarget = nearbyHostiles.minByOrNull { it.m_20280_(clone) }
                if (potentialTarget != null) return true
            }
            potentialTarget = null
            return false
        }

        /**
         * The target is set before super.m_8056_ runs.
         */
        override fun m_8056_() {
            this.f_26135_.m_6710_(potentialTarget)
            super.m_8056_()
        }

        override fun m_8041_() {
            potentialTarget = null
            super.m_8041_()
        }

        /**
         * Behavior is not rechecked here, so switching to STAY_PUT does not drop a target already
         * chosen. The owner lookup only ends the goal when the owner cannot be resolved.
         */
        override fun m_8045_(): Boolean {
            if (!clone.isFriendly) return false
            val currentTarget = this.f_26135_.m_5448_() ?: return false
            val master = clone.getMaster() ?: return false
            return currentTarget.m_6084_() && clone.m_6779_(currentTarget)
        }
    }

    /**
     * The counterpart for non-friendly clones. It targets the owner while the owner is alive and
     * m_6779_ allows it, and m_6779_ only blocks the owner for friendly clones.
     */
    private class HostileMasterGoal(private val clone: PlayerCloneEntity) : TargetGoal(clone, false) {
        override fun m_8036_(): Boolean {
            if (clone.isFriendly) return false
            val master = clone.getMaster() ?: return false
            return master.m_6084_() && clone.m_6779_(master)
        }

        override fun m_8056_() {
            val master = clone.getMaster()
            if (master != null) {
                this.f_26135_.m_6710_(master)
            }
            super.m_8056_()
        }

        override fun m_8045_(): Boolean {
            if (clone.isFriendly) return false
            val target = this.f_26135_.m_5448_() ?: return false
            return target.m_6084_() && clone.m_6779_(target)
        }
    }

    /**
     * Makes 11 attempts, since 0..10 is inclusive. The X and Z offsets are m_188503_(7) minus 3,
     * and the Y offset is m_188503_(3) minus 1. A spot is taken only if the block there and the
     * block above both pass m_60795_; the clone then moves to that block's centre and stops its
     * navigation. If every attempt fails, nothing happens.
     */
    private fun teleportToMaster(master: LivingEntity) {
        val masterPos = master.m_20183_()
        for (i in 0..10) {
            val randomX = masterPos.m_123341_() + f_19796_.m_188503_(7) - 3
            val randomY = masterPos.m_123342_() + f_19796_.m_188503_(3) - 1
            val randomZ = masterPos.m_123343_() + f_19796_.m_188503_(7) - 3

            val targetPos = BlockPos(randomX, randomY, randomZ)
            if (m_9236_().m_8055_(targetPos).m_60795_() && m_9236_().m_8055_(targetPos.m_7494_()).m_60795_()) {
                this.m_6021_(randomX + 0.5, randomY.toDouble(), randomZ + 0.5)
                f_21344_.m_26573_()
                return
            }
        }
    }

    // A sneaking master swaps the held item with the clone's matching equipment slot
    override fun m_7111_(pPlayer: Player, pHitPos: Vec3, pHand: InteractionHand): InteractionResult {
        // All three checks must pass: the clone is friendly, the player's UUID equals masterUuid,
        // and m_6144_ is true. Anyone else gets PASS.
        if (!isFriendly) return InteractionResult.PASS
        if (pPlayer.m_20148_() != masterUuid) return InteractionResult.PASS
        if (!pPlayer.m_6144_()) return InteractionResult.PASS

        // The swap only runs when f_46443_ is false. Both sides receive copies made by m_41777_,
        // so the player and the clone never share one stack object.
        if (!m_9236_().f_46443_) {
            val playerItem = pPlayer.m_21120_(pHand)
            // An item that is neither armor nor an elytra, including an empty hand, maps to
            // MAINHAND. The clone's main-hand stack then goes to the player.
            val targetSlot = getSlotForItem(playerItem)
            val cloneItem = this.m_6844_(targetSlot)
            this.m_8061_(targetSlot, playerItem.m_41777_())
            pPlayer.m_21008_(pHand, cloneItem.m_41777_())
        }
        // The result depends only on f_46443_, so both sides report the same kind of success for
        // one click.
        return InteractionResult.m_19078_(m_9236_().f_46443_)
    }

    /**
     * Armor uses the slot its own type reports, and an elytra goes to CHEST. Everything else falls
     * to MAINHAND.
     */
    private fun getSlotForItem(itemStack: ItemStack): EquipmentSlot {
        val item = itemStack.m_41720_()
        return if (item is ArmorItem) {
            item.m_266204_().m_266308_()
        } else if (item is ElytraItem) {
            EquipmentSlot.CHEST
        } else {
            EquipmentSlot.MAINHAND
        }
    }

    /**
     * Friendly clones refuse their owner and any friendly clone with the same masterUuid, and no
     * clone may target itself. Every other case goes to super. A hostile clone may therefore
     * target its owner, which HostileMasterGoal relies on.
     */
    override fun m_6779_(pTarget: LivingEntity): Boolean {
        val master = getMaster()
        if (isFriendly) {
            if (pTarget == master) return false
        }
        if (pTarget == this) return false
        if (isFriendly && pTarget is PlayerCloneEntity) {
            if (pTarget.isFriendly && pTarget.masterUuid == masterUuid) {
                return false
            }
        }
        return super.m_6779_(pTarget)
    }

    /**
     * MasterUUID is written only when set and GameProfile only when one resolves, while IsFriendly
     * is always written.
     */
    override fun m_7380_(pCompound: CompoundTag) {
        super.m_7380_(pCompound)
        val uuid = masterUuid
        if (uuid != null) {
            pCompound.m_128362_("MasterUUID", uuid)
        }
        pCompound.m_128379_("IsFriendly", isFriendly)
        gameProfile?.let {
            pCompound.m_128365_("GameProfile", NbtUtils.m_129230_(CompoundTag(), it))
        }
    }

    /**
     * Loading goes through the private setters. This clears cachedMaster and republishes the
     * profile tag, so the synced data matches the loaded values.
     */
    override fun m_7378_(pCompound: CompoundTag) {
        super.m_7378_(pCompound)
        if (pCompound.m_128403_("MasterUUID")) {
            val uuid = pCompound.m_128342_("MasterUUID")
            this.masterUuid = uuid
        }
        this.isFriendly = pCompound.m_128471_("IsFriendly")
        if (pCompound.m_128441_("GameProfile")) {
            val nbt = pCompound.m_128469_("GameProfile")
            val profile = NbtUtils.m_129228_(nbt)
            // A profile that fails to decode leaves the current synced profile in place.
            if (profile != null) {
                this.gameProfile = profile
            }
        }
    }

    /**
     * Friendly clones always answer false here. Hostile ones defer to Monster's rule for the given
     * distance.
     */
    override fun m_6785_(pDistanceToClosestPlayer: Double): Boolean {
        return if (isFriendly) false else super.m_6785_(pDistanceToClosestPlayer)
    }

    override fun m_21532_(): Boolean {
        return true
    }
}
