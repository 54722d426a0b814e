/*
 * Implements a leveled combat power that spawns helper clones of the player and lets the player
 * manage them. Activation first passes canActivateCustom, which prunes dead entries and enforces a
 * per-level cap. executeActivation then plays a sound and spawns the clone after a scheduled
 * delay, before hurting and pushing back the owner. The owner's clones are tracked only as a list
 * of UUID strings in the owner's CompoundVData powerData, which getCloneUuids reads and
 * setCloneUuids rewrites whole. Entities are looked up by UUID across every server level, and the
 * swap and behavior commands act on a UUID only if it is in that list.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import java.util.UUID

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SCloneListPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.entity.PlayerCloneEntity
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.phys.Vec3

/**
 * Level 1-5 Tier A activated power.
 * Spawns a friendly clone based on power level.
 * Manages multiple clones, cross-dimensional ability at Lv 3+.
 */
class ClonePower : ActivatedPower() {

    companion object {
        /**
         * Key of the UUID string list inside powerData; every read and write of the owner's clone
         * roster goes through it.
         */
        private const val CLONE_LIST_KEY = "clone_active_list"
    }

    override val id: ResourceLocation = OtherUtil.modResource("clone")
    override val displayName = Component.m_237113_("Clone")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Spawn a friendly clone that fights for you"),
        Component.m_237113_("Max clones and cooldown scale with power level"),
        Component.m_237113_("Crouch + Use: Open clone management HUD")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/clone.png")
    override val category = PowerCategory.COMBAT
    override val tier = PowerTier.A
    override val maxLevel: Int = 5

    override fun getCost(player: ServerPlayer, level: Int) = PowerCost()

    /**
     * Higher levels shorten the cooldown in equal steps of 2000, from 10000 at level 1 to 2000 at
     * level 5; any level outside 1..5 falls back to the level 1 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        return when (level) {
            1 -> 10000L
            2 -> 8000L
            3 -> 6000L
            4 -> 4000L
            5 -> 2000L
            else -> 10000L
        }
    }

    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult {
        // Pruning first means clones that died or were removed elsewhere free their slot before
        // the cap is checked.
        cleanupDeadClones(player)
        val max = getMaxClones(level)
        val current = getCloneUuids(player).size
        // With level 2 and three tracked clones, 3 >= 3 fails with "Max clones active (3/3)".
        if (current >= max) {
            return PowerActivationResult.Failure(
                Component.m_237113_("Max clones active ($current/$max)")
            )
        }
        return PowerActivationResult.Success
    }

    override fun onActivate(player: ServerPlayer, level: Int): Boolean {
        // When m_6047_ is true the HUD path runs instead of activation, so the cap check and
        // cooldown handling in super.onActivate are not reached.
        if (player.m_6047_()) return openCloneHud(player)
        return super.onActivate(player, level)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = (player.m_9236_() as? ServerLevel) ?: return false

        // Captured now, so the clone appears where the player stood at activation even if they
        // move during the delay.
        val spawnPos = player.m_20182_()
        serverLevel.m_6263_(
            null,
            spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
            ModSounds.CLONE.get(),
            SoundSource.PLAYERS,
            1.0f, 1.0f
        )

        // The spawn runs 20 ticks later; this method has already returned true by then, so its
        // result does not say whether a clone was spawned.
        SchedulerExtensions.scheduleTaskInTicks(serverLevel, 20) {
            // If the owner's m_6084_ check fails when the task runs, nothing is spawned, nothing
            // is recorded and no penalty is applied.
            if (!player.m_6084_()) return@scheduleTaskInTicks

            val clone = PlayerCloneEntity(serverLevel, player.m_20148_(), true)

            clone.m_7678_(
                spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                player.m_146908_(), player.m_146909_()
            )

            copyEquipment(player, clone)
            applyCloneScaling(player, clone, level)

            // The UUID is recorded only after the entity is added to the level, so the roster
            // never holds a clone that was not spawned.
            serverLevel.m_7967_(clone)

            addCloneUuid(player, clone.m_20148_())

            serverLevel.m_8767_(
                ParticleTypes.f_123759_,
                spawnPos.f_82479_, spawnPos.f_82480_ + 1.0, spawnPos.f_82481_,
                20, 0.3, 0.3, 0.3, 0.05
            )
            serverLevel.m_6263_(null,
                spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0f, 1.0f
            )

            // The penalty comes after the spawn, so it is paid only for a clone that was actually
            // created.
            applySpawnPenalty(player, level)
        }

        return true
    }

    /**
     * Runs per tick: a failed m_6084_ check on the owner removes every clone; otherwise stale
     * roster entries are pruned.
     */
    override fun tick(player: ServerPlayer, level: Int) {
        if (!player.m_6084_()) {
            despawnAllClones(player)
            return
        }
        cleanupDeadClones(player)
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        despawnAllClones(player)
    }

    private fun getMaxClones(powerLevel: Int): Int {
        return when (powerLevel) {
            // Levels 1..5 map to caps 3, 3, 4, 4, 5; any other level gets 3.
            1 -> 3; 2 -> 3; 3 -> 4; 4 -> 4; 5 -> 5; else -> 3
        }
    }

    /**
     * Returns a fresh list built from the stored tag, so changes to it persist only when passed to
     * setCloneUuids.
     */
    private fun getCloneUuids(owner: ServerPlayer): MutableList<UUID> {
        val vData = CompoundVData.getCompoundVData(owner)
        val listTag = vData.powerData.m_128437_(CLONE_LIST_KEY, 8)
        val uuids = mutableListOf<UUID>()
        for (i in 0 until listTag.size) {
            val raw = listTag.m_128778_(i)
            // Entries that UUID.fromString rejects are dropped silently rather than failing the
            // whole read.
            runCatching { UUID.fromString(raw) }.onSuccess { uuids.add(it) }
        }
        return uuids
    }

    /**
     * Replaces the stored list entirely and writes the data object back, so callers must read,
     * change and then write the full roster.
     */
    private fun setCloneUuids(owner: ServerPlayer, uuids: List<UUID>) {
        val listTag = ListTag()
        for (uuid in uuids) {
            listTag.add(StringTag.m_129297_(uuid.toString()))
        }
        val vData = CompoundVData.getCompoundVData(owner)
        vData.powerData.m_128365_(CLONE_LIST_KEY, listTag)
        CompoundVData.setCompoundVData(owner, vData)
    }

    private fun addCloneUuid(owner: ServerPlayer, uuid: UUID) {
        val uuids = getCloneUuids(owner)
        uuids.add(uuid)
        setCloneUuids(owner, uuids)
    }

    /**
     * Scans every level the server holds and returns the first entity with that UUID that is a
     * PlayerCloneEntity; it returns null when the owner's server reference is null or no level has
     * a matching clone.
     */
    private fun findCloneAnywhere(owner: ServerPlayer, cloneUuid: UUID): PlayerCloneEntity? {
        val server = owner.f_8924_ ?: return null
        for (level in server.m_129785_()) {
            val entity = level.m_8791_(cloneUuid) as? PlayerCloneEntity
            if (entity != null) return entity
        }
        return null
    }

    private fun cleanupDeadClones(owner: ServerPlayer) {
        val uuids = getCloneUuids(owner)
        if (uuids.isEmpty()) return

        // An entry survives only if its entity is found, passes m_6084_ and is not flagged by
        // m_213877_.
        val alive = uuids.filter { uuid ->
            val clone = findCloneAnywhere(owner, uuid)
            clone != null && clone.m_6084_() && !clone.m_213877_()
        }

        // The roster is rewritten only when something was dropped, avoiding a write on each tick
        // when nothing changed.
        if (alive.size != uuids.size) {
            setCloneUuids(owner, alive)
        }
    }

    private fun despawnAllClones(owner: ServerPlayer) {
        val uuids = getCloneUuids(owner)
        if (uuids.isEmpty()) return

        for (uuid in uuids) {
            val clone = findCloneAnywhere(owner, uuid)
            // Clones that cannot be found are skipped here but still cleared from the roster
            // below.
            clone?.m_146870_()
        }
        setCloneUuids(owner, emptyList())
    }

    private fun copyEquipment(owner: ServerPlayer, clone: PlayerCloneEntity) {
        for (slot in EquipmentSlot.values()) {
            val stack = owner.m_6844_(slot)
            // Empty slots are skipped, so the clone keeps its own contents in slots where the
            // owner has nothing.
            if (!stack.m_41619_()) {
                clone.m_8061_(slot, stack.m_41777_())
            }
        }
    }

    private fun findSpawnPosition(owner: ServerPlayer): Vec3 {
        val pos = owner.m_20182_()
        val angle = owner.m_217043_().m_188500_() * 2.0 * Math.PI
        val offset = Vec3(Math.cos(angle) * 1.5, 0.0, Math.sin(angle) * 1.5)
        return pos.m_82549_(offset)
    }

    private fun applyCloneScaling(owner: ServerPlayer, clone: PlayerCloneEntity, powerLevel: Int) {
        // The clone's max health is the owner's max health times this fraction, with a floor of 1;
        // for an owner at 20 max health, level 2 gives 10 and level 1 gives about 6.67.
        val scale = when (powerLevel) {
            1 -> 1.0 / 3.0; 2 -> 0.5; 3 -> 2.0 / 3.0; 4 -> 0.85; 5 -> 1.0; else -> 1.0 / 3.0
        }
        val maxHp = (owner.m_21233_() * scale).toFloat().coerceAtLeast(1f)

        val attrInstance = clone.m_21051_(Attributes.f_22276_)
        // The attribute base is set before the current health, so the clone starts at full scaled
        // health.
        attrInstance?.m_22100_(maxHp.toDouble())
        clone.m_21153_(maxHp)
    }

    private fun applySpawnPenalty(owner: ServerPlayer, powerLevel: Int) {
        // The damage amount passed is double this value, e.g. level 3 deals 6.0 and level 1 deals
        // 10.0.
        val heartsDamage = when (powerLevel) {
            1 -> 5
            2 -> 4
            3 -> 3
            4 -> 2
            5 -> 1
            else -> 5
        }
        owner.m_6469_(owner.m_269291_().m_269425_(), heartsDamage * 2.0f)

        val knockback = when (powerLevel) {
            1 -> 1.0; 2 -> 0.8; 3 -> 0.6; 4 -> 0.4; 5 -> 0.2; else -> 1.0
        }
        val look = owner.m_20154_()
        // The look vector's x and z are negated here, so the push strength, 1.0 at level 1 down to
        // 0.2 at level 5, is applied relative to the owner's facing.
        owner.m_147240_(knockback, -look.f_82479_, -look.f_82481_)
    }

    // === HUD Management ===

    private fun openCloneHud(owner: ServerPlayer): Boolean {
        cleanupDeadClones(owner)
        val uuids = getCloneUuids(owner)
        if (uuids.isEmpty()) {
            // Returning false on either empty case reports through onActivate that nothing was
            // opened.
            owner.m_213846_(Component.m_237113_("\u00a7cNo clones to manage!"))
            return false
        }

        val cloneInfoList = uuids.mapNotNull { uuid ->
            val clone = findCloneAnywhere(owner, uuid)
            // Entries still in the roster whose entity is missing or fails m_6084_ are left out of
            // the packet but stay in the roster.
            if (clone == null || !clone.m_6084_()) return@mapNotNull null

            SCloneListPacket.CloneInfo(
                uuid = uuid,
                x = clone.m_20185_(), y = clone.m_20186_(), z = clone.m_20189_(),
                behavior = clone.getCloneBehavior().name,
                dimension = clone.m_9236_().m_46472_().m_135782_().toString()
            )
        }

        if (cloneInfoList.isEmpty()) {
            owner.m_213846_(Component.m_237113_("\u00a7cNo active clones found!"))
            return false
        }

        SCloneListPacket(cloneInfoList).messagePlayer(owner)
        return true
    }

    fun executeSwap(player: ServerPlayer, cloneUuid: UUID): Boolean {
        // Only UUIDs in this player's own roster are looked up, so another player's clone cannot
        // be targeted.
        val clone = if (cloneUuid in getCloneUuids(player)) findCloneAnywhere(player, cloneUuid) else null
        if (clone == null) {
            player.m_213846_(Component.m_237113_("\u00a7cClone not found!"))
            return false
        }
        if (!clone.m_6084_() || clone.m_213877_()) {
            player.m_213846_(Component.m_237113_("\u00a7cClone is no longer alive!"))
            return false
        }

        val playerLevel = player.m_284548_()
        val cloneLevel = clone.m_9236_() as ServerLevel
        val isCrossDim = playerLevel != cloneLevel

        val vData = CompoundVData.getCompoundVData(player)
        // The level gate reads powerLevel from the stored data, not a level argument, since none
        // is passed to this method.
        if (isCrossDim && vData.powerLevel < 3) {
            player.m_213846_(Component.m_237113_("\u00a7cLevel 3+ required for cross-dimensional swap!"))
            return false
        }

        // Both positions and rotations are captured before either entity moves, because each
        // branch moves one side before placing the other.
        val playerPos = player.m_20182_()
        val playerRot = Pair(player.m_146908_(), player.m_146909_())
        val clonePos = clone.m_20182_()
        val cloneRot = Pair(clone.m_146908_(), clone.m_146909_())

        // Instead of moving the clone between dimensions, it is removed and rebuilt in the
        // player's level from saved behavior, health and equipment, which gives the clone a new
        // UUID.
        if (isCrossDim) {
            // Cross-dimensional: save clone state, despawn, respawn clone, teleport player
            val savedBehavior = clone.getCloneBehavior()
            val savedHealth = clone.m_21223_()
            // Falls back to 20.0 when the clone has no max health attribute instance.
            val savedMaxHealth = clone.m_21051_(Attributes.f_22276_)?.m_22115_() ?: 20.0

            // Save equipment
            val savedEquipment = EquipmentSlot.values().mapNotNull { slot ->
                val stack = clone.m_6844_(slot)
                if (!stack.m_41619_()) slot to stack.m_41777_() else null
            }

            // Despawn clone
            clone.m_146870_()

            // Respawn clone at player's old position in player's current dimension
            val newClone = PlayerCloneEntity(playerLevel, player.m_20148_(), true)
            newClone.m_7678_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_, playerRot.first, playerRot.second)
            newClone.m_21051_(Attributes.f_22276_)?.m_22100_(savedMaxHealth)
            // Current health is capped at the saved maximum, so the new clone never starts above
            // its max.
            newClone.m_21153_(savedHealth.coerceAtMost(savedMaxHealth.toFloat()))
            newClone.setCloneBehavior(savedBehavior)

            // Restore equipment
            for ((slot, stack) in savedEquipment) {
                newClone.m_8061_(slot, stack)
            }

            playerLevel.m_7967_(newClone)

            // Update clone list
            val uuids = getCloneUuids(player)
            // The old UUID is swapped for the new entity's in the roster, so any clone list sent
            // earlier now holds a UUID that is no longer tracked.
            uuids.remove(cloneUuid)
            uuids.add(newClone.m_20148_())
            setCloneUuids(player, uuids)

            // Particles at the player's old position
            playerLevel.m_8767_(
                ParticleTypes.f_123760_,
                playerPos.f_82479_, playerPos.f_82480_ + 1.0, playerPos.f_82481_,
                30, 0.5, 0.5, 0.5, 0.5
            )
            playerLevel.m_6263_(null, playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.2f)

            // Teleport player to clone position
            player.m_8999_(cloneLevel, clonePos.f_82479_, clonePos.f_82480_, clonePos.f_82481_, cloneRot.first, cloneRot.second)
        } else {
            // Same dimension: simple position swap
            player.m_8999_(playerLevel, clonePos.f_82479_, clonePos.f_82480_, clonePos.f_82481_, cloneRot.first, cloneRot.second)
            // Same-dimension swap: the player goes to the clone's spot first, then the clone takes
            // the player's saved spot and rotation.
            clone.m_7678_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_, playerRot.first, playerRot.second)

            playerLevel.m_8767_(
                ParticleTypes.f_123760_,
                playerPos.f_82479_, playerPos.f_82480_ + 1.0, playerPos.f_82481_,
                30, 0.5, 0.5, 0.5, 0.5
            )
            playerLevel.m_8767_(
                ParticleTypes.f_123760_,
                clonePos.f_82479_, clonePos.f_82480_ + 1.0, clonePos.f_82481_,
                30, 0.5, 0.5, 0.5, 0.5
            )
            playerLevel.m_6263_(null, playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.2f)
            playerLevel.m_6263_(null, clonePos.f_82479_, clonePos.f_82480_, clonePos.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.2f)
        }

        player.m_213846_(Component.m_237113_("\u00a7d\u2726 Swapped position with clone!"))
        return true
    }

    fun executeSetBehavior(player: ServerPlayer, cloneUuid: UUID, behavior: String) {
        // Every failure here returns without a message: an unowned UUID, a clone not found, or a
        // string that matches no CloneBehavior constant.
        if (cloneUuid !in getCloneUuids(player)) return
        val clone = findCloneAnywhere(player, cloneUuid) ?: return
        // valueOf needs the exact constant name including case; any thrown exception ends the call
        // with the behavior unchanged.
        val newBehavior = try {
            PlayerCloneEntity.CloneBehavior.valueOf(behavior)
        } catch (e: Exception) { return }
        clone.setCloneBehavior(newBehavior)
    }
}
