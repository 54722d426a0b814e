/*
 * Holds one player's CompoundV power state: primary, secondary, innate and temporary power ids
 * with their levels, XP and per-power data, plus cooldowns and usage and combat statistics. It is
 * stored as a compound tag under a fixed key inside the player's persistent data. Every access is
 * a load-modify-store cycle: getCompoundVData builds a fresh object from the stored tag, callers
 * change it, and setCompoundVData writes it back, so changes to an instance that is never stored
 * are lost. The companion's assign, remove and XP methods run the power hooks (onPowerAcquired,
 * onPowerRemoved, onLevelUp) on server players and then send a SyncPowerDataPacket so the client
 * sees the new state. Secondary-power hooks run through withSecondaryPowerContext, which briefly
 * moves the secondary into the primary slots so code written for the primary slot works on it
 * unchanged.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.capability

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.api.CompoundVPower
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player

/**
 * CompoundV 玩家数据
 * 使用NBT持久化而非Forge Capability
 */
class CompoundVData {

    // 当前拥有的能力 (null = 普通人)
    var assignedPower: ResourceLocation? = null

    // 能力等级 (1-5)
    var powerLevel: Int = 1
    // 能力经验
    var powerXP: Int = 0

    // 第二能力/备用能力
    var secondaryPower: ResourceLocation? = null
    var secondaryPowerLevel: Int = 1
    var secondaryPowerXP: Int = 0
    var secondaryPowerData: CompoundTag = CompoundTag()
    /**
     * The secondaryInnate fields mirror the secondary power's id, level, XP and data.
     * assignSecondaryPower and withSecondaryPowerContext copy the values across each time they
     * write the secondary fields, and removePower leaves these mirror fields untouched.
     */
    var secondaryInnatePower: ResourceLocation? = null
    var secondaryInnateLevel: Int = 1
    var secondaryInnateXP: Int = 0
    var secondaryInnateData: CompoundTag = CompoundTag()

    // 先天能力
    var innatePower: ResourceLocation? = null

    // 临时能力及其到期前的原始设置
    var temporaryPower: ResourceLocation? = null
    /**
     * Set to 0 by removePower and reset; nothing in this class compares it against a clock.
     */
    var temporaryPowerExpiresAt: Long = 0L
    var temporaryPreviousPower: ResourceLocation? = null
    var temporaryPreviousLevel: Int = 1
    var temporaryPreviousXP: Int = 0
    var temporaryPreviousPowerData: CompoundTag = CompoundTag()
    /**
     * Saved, loaded and cleared with the other temporary fields; nothing else in this class reads
     * it.
     */
    var isSecondaryTemporary: Boolean = false

    // 能力冷却时间 - 跟踪每个能力的功能与冷却时间
    val cooldowns = mutableMapOf<String, Long>()

    // 能力专属数据 - CompoundV能力的自定义数据的Key/Subkey
    var powerData: CompoundTag = CompoundTag()

    // 追踪能力使用情况
    val activityTracker = ActivityTracker()
    /**
     * The usage count and duration are zeroed on each assignPower, while lastActivationTime is
     * cleared only by reset.
     */
    var totalUsageCount: Int = 0
    var totalUsageDuration: Long = 0L
    var lastActivationTime: Long = 0L

    // 追踪与能力相关更多统计数据
    var killsWithPower: Int = 0
    /**
     * The combat stats survive assignPower and removePower; only reset sets them back to zero.
     */
    var deathsWithPower: Int = 0
    var damageDealtWithPower: Float = 0f
    var damageTakenWithPower: Float = 0f

    companion object {
        /**
         * Key of this class's compound inside the PlayerPersisted tag; existing saves are found
         * only under this exact key.
         */
        private const val NBT_KEY = "geneticscompoundvedition_compoundv"

        // Plain forms of the extensions below, as callers write them (CompoundVData.getCompoundVData(player)).
        // Each shares its extension's JVM signature, hence the JVM names.
        @JvmName("of") fun getCompoundVData(player: Player) = player.getCompoundVData()
        @JvmName("store") fun setCompoundVData(player: Player, value: CompoundVData) = player.setCompoundVData(value)
        @JvmName("assign") fun assignPower(player: Player, power: ResourceLocation, level: Int = 1) = player.assignPower(power, level)
        @JvmName("assignSecondary") fun assignSecondaryPower(player: Player, power: ResourceLocation, level: Int = 1) = player.assignSecondaryPower(power, level)
        @JvmName("assignInnate") fun assignInnatePower(player: Player, power: ResourceLocation) = player.assignInnatePower(power)
        @JvmName("inSecondaryContext") fun withSecondaryPowerContext(player: ServerPlayer, action: (CompoundVPower, Int) -> Unit) = player.withSecondaryPowerContext(action)
        @JvmName("forEachPower") fun withEachPower(player: ServerPlayer, block: (CompoundVPower, Int) -> Unit) = player.withEachPower(block)
        @JvmName("remove") fun removePower(player: Player) = player.removePower()
        @JvmName("grantXP") fun grantPowerXP(player: ServerPlayer, amount: Int) = player.grantPowerXP(amount)

        /**
         * Returns a new object on each call, never a shared instance. Two calls give two
         * independent snapshots, and whichever is stored last wins. With no stored compound the
         * defaults stand: no power, level 1.
         */
        fun Player.getCompoundVData(): CompoundVData {
            val data = CompoundVData()
            val nbt = getPersistentTag(this)

            if (nbt.contains(NBT_KEY, 10)) { // 10 = CompoundTag type
                data.load(nbt.getCompound(NBT_KEY))
            }

            return data
        }

        /**
         * Replaces the whole stored compound with value.save() and does not merge, so anything
         * stored since value was loaded is overwritten. No client sync happens here.
         */
        fun Player.setCompoundVData(value: CompoundVData) {
            val nbt = getPersistentTag(this)
            nbt.put(NBT_KEY, value.save())
        }

        /**
         * 分配能力允许让普通人成为拥有能力的人
         */
        fun Player.assignPower(power: ResourceLocation, level: Int = 1): Boolean {
            // Returns false and changes nothing when the id is not in PowerRegistry. The old
            // primary's onPowerRemoved runs before the slots are overwritten, while storage still
            // holds the old power.
            val powerInstance = PowerRegistry.getPowerByID(power) ?: return false
            val data = getCompoundVData()

            if (this is ServerPlayer) {
                data.getPowerInstance()?.onPowerRemoved(this)
            }

            data.assignedPower = power
            // For example, level 7 becomes 5 and level 0 becomes 1.
            data.powerLevel = level.coerceIn(1, 5) // 等级限制在1-5
            data.powerXP = 0
            // A lent power keeps the label its lender wrote for the HUD.
            val label = data.powerData.get("_temporary_label")
            // The label is read before powerData is replaced. It is put back only when the new id
            // equals temporaryPower, so assigning any other power drops it.
            data.powerData = CompoundTag()
            if (label != null && power == data.temporaryPower) data.powerData.put("_temporary_label", label)

            // 重置所有使用统计数据
            data.totalUsageCount = 0
            data.totalUsageDuration = 0L

            // Stored before onPowerAcquired runs, so anything that reads the player's stored data
            // during the hook finds the new power, the new level and empty data.
            setCompoundVData(data)

            // 在新的能力后同步转换到客户端
            if (this is ServerPlayer) {
                powerInstance.onPowerAcquired(this)
                SyncPowerDataPacket.fromPlayer(this).messagePlayer(this)
            }

            return true
        }

        fun Player.assignSecondaryPower(power: ResourceLocation, level: Int = 1): Boolean {
            // Nothing changes when the id is unregistered. The old secondary's removal hook runs
            // inside the context so that it sees the secondary in the primary slots. With no
            // secondary set, the context returns false and the hook is skipped.
            PowerRegistry.getPowerByID(power) ?: return false
            if (this is ServerPlayer) {
                withSecondaryPowerContext { oldSecondary, _ ->
                    oldSecondary.onPowerRemoved(this)
                }
            }
            // Loaded only after the removal context has finished, because that context stores its
            // own write-back, which an earlier snapshot would overwrite.
            val data = getCompoundVData()
            data.secondaryPower = power
            data.secondaryPowerLevel = level.coerceIn(1, 5)
            data.secondaryPowerXP = 0
            data.secondaryPowerData = CompoundTag()
            // The innate mirror starts as a copy of the new secondary; its data tag is a separate
            // copy of secondaryPowerData.
            data.secondaryInnatePower = power
            data.secondaryInnateLevel = data.secondaryPowerLevel
            data.secondaryInnateXP = data.secondaryPowerXP
            data.secondaryInnateData = data.secondaryPowerData.copy()
            setCompoundVData(data)

            if (this is ServerPlayer) {
                // The acquire hook also runs in the context, so it sees the new secondary at the
                // level just set.
                withSecondaryPowerContext { secondaryPower, _ ->
                    secondaryPower.onPowerAcquired(this)
                }
                SyncPowerDataPacket.fromPlayer(this).messagePlayer(this)
            }

            return true
        }

        /**
         * Only sets and stores the id, with no registry check, no hooks and no client sync.
         */
        fun Player.assignInnatePower(power: ResourceLocation) {
            val data = getCompoundVData()
            data.innatePower = power
            setCompoundVData(data)
        }

        /**
         * Returns false without touching storage when no secondary is set or its id is not
         * registered. Otherwise the primary values are set aside, the primary slots are
         * overwritten with the secondary's values and stored, and only then does action run, so
         * anything it calls reads the secondary as the current power. Afterwards the data is
         * reloaded rather than this snapshot reused, because action may have stored changes of its
         * own, such as a level-up from grantPowerXP.
         */
        fun ServerPlayer.withSecondaryPowerContext(action: (CompoundVPower, Int) -> Unit): Boolean {
            val data = getCompoundVData()
            val secondaryId = data.secondaryPower ?: return false
            val secondaryInstance = PowerRegistry.getPowerByID(secondaryId) ?: return false

            val originalPrimary = data.assignedPower
            val originalLevel = data.powerLevel
            val originalXP = data.powerXP
            val originalPowerData = data.powerData.copy()

            data.assignedPower = secondaryId
            data.powerLevel = data.secondaryPowerLevel
            data.powerXP = data.secondaryPowerXP
            // A copy, so anything done through the primary slot during action reaches
            // secondaryPowerData only through the write-back below.
            data.powerData = data.secondaryPowerData.copy()
            setCompoundVData(data)

            action(secondaryInstance, data.powerLevel)

            // Whatever the primary slots hold after action becomes the new secondary level, XP and
            // data, and is mirrored into the secondaryInnate fields. For example, take a secondary
            // at level 2 with 40 XP, and an action that grants 70 XP against a requirement of 100.
            // The reloaded slot holds level 3 with 10 XP, and those values are copied to the
            // secondary fields.
            val updated = getCompoundVData()
            updated.secondaryPowerLevel = updated.powerLevel
            updated.secondaryPowerXP = updated.powerXP
            updated.secondaryPowerData = updated.powerData.copy()
            updated.secondaryInnatePower = updated.secondaryPower
            updated.secondaryInnateLevel = updated.secondaryPowerLevel
            updated.secondaryInnateXP = updated.secondaryPowerXP
            updated.secondaryInnateData = updated.secondaryPowerData.copy()

            // Puts back the primary values saved before the swap, so changes action made in the
            // primary slot apply to the secondary only.
            updated.assignedPower = originalPrimary
            updated.powerLevel = originalLevel
            updated.powerXP = originalXP
            updated.powerData = originalPowerData
            setCompoundVData(updated)

            return true
        }

        /**
         * Calls block for the primary first, with its stored level, and then for the secondary
         * inside withSecondaryPowerContext. A primary id missing from the registry is skipped
         * without notice. The secondary call stores a write-back even when block changes nothing.
         */
        fun ServerPlayer.withEachPower(block: (CompoundVPower, Int) -> Unit) {
            val data = getCompoundVData()
            if (data.hasPower()) {
                data.getPowerInstance()?.let { power ->
                    block(power, data.powerLevel)
                }
            }

            if (data.hasSecondaryPower()) {
                withSecondaryPowerContext { secondaryPower, level ->
                    block(secondaryPower, level)
                }
            }
        }

        /**
         * 移除能力使玩家重予普通状态
         */
        fun Player.removePower() {
            // Flight cleanup runs first, while powerData still holds the hover, dash and
            // saved-speed entries it reads.
            val data = getCompoundVData()

            clearFlightStateIfNeeded(this, data)

            if (this is ServerPlayer) {
                data.getPowerInstance()?.onPowerRemoved(this)
                // Both removal hooks run before any field is cleared. The secondary's hook goes
                // through the context so that it sees the secondary in the primary slots.
                withSecondaryPowerContext { secondaryPower, _ ->
                    secondaryPower.onPowerRemoved(this)
                }
            }

            // Only the primary, secondary and temporary slots are cleared. innatePower, the
            // secondaryInnate fields, cooldowns, usage counts and combat stats keep the values
            // from the snapshot loaded above.
            data.assignedPower = null
            data.powerLevel = 1
            data.powerXP = 0
            data.powerData = CompoundTag()

            data.secondaryPower = null
            data.secondaryPowerLevel = 1
            data.secondaryPowerXP = 0
            data.secondaryPowerData = CompoundTag()

            data.temporaryPower = null
            data.temporaryPowerExpiresAt = 0L
            data.temporaryPreviousPower = null
            data.temporaryPreviousLevel = 1
            data.temporaryPreviousXP = 0
            data.temporaryPreviousPowerData = CompoundTag()
            data.isSecondaryTemporary = false

            setCompoundVData(data)

            // Sync in client of remove
            if (this is ServerPlayer) {
                SyncPowerDataPacket.fromPlayer(this).messagePlayer(this)
            }
        }

        /**
         * 移除能力时恢复飞行速度；若玩家没有飞行基因且不是创造/旁观模式，则退出飞行状态。
         */
        private fun clearFlightStateIfNeeded(player: Player, data: CompoundVData) {
            // Acts only if something power-related may be holding flight: the primary is the
            // flight power, hover or dash is marked active in powerData, or the player is gliding.
            // Otherwise it returns without touching abilities.
            val flightUsedByPower = data.assignedPower == OtherUtil.modResource("flight")
            val wasHovering = data.powerData.getBoolean("_hover_active")
            val wasDashing = data.powerData.getBoolean("_dash_active")

            if (!flightUsedByPower && !wasHovering && !wasDashing && !player.isFallFlying) {
                return
            }

            // Falls back to 0.05 when the power never recorded a previous flying speed.
            val prevSpeed = if (data.powerData.contains("_prev_fly_speed")) {
                data.powerData.getFloat("_prev_fly_speed")
            } else {
                0.05f
            }

            player.abilities.flyingSpeed = prevSpeed

            // Flight permission stays when the player has the FLIGHT gene or is in creative or
            // spectator mode; in every other case both mayfly and flying are turned off.
            val shouldRetainFlight = GenesData.hasGene(player, ModGenes.FLIGHT) ||
                player.isCreative ||
                player.isSpectator
            if (!shouldRetainFlight) {
                player.abilities.mayfly = false
                player.abilities.flying = false
            }

            // Force an ability resync so the client/server agree immediately
            player.onUpdateAbilities()

            // Gliding is stopped whatever the gene or game mode.
            if (player.isFallFlying) {
                player.stopFallFlying()
            }
        }

        /**
         * 授予能力XP且当足够时级别提升，如果级别提升则返回true
         */
        fun ServerPlayer.grantPowerXP(amount: Int): Boolean {
            // Returns false with no change when there is no primary power or its id is
            // unregistered. Only the primary slot gains XP; to feed the secondary, call this
            // inside withSecondaryPowerContext.
            val data = getCompoundVData()
            val power = data.getPowerInstance() ?: return false

            // Summed as a Long and capped at Int.MAX_VALUE so that a large grant cannot wrap to a
            // negative total. For example, 2,147,483,000 plus 1,000 stores 2,147,483,647.
            data.powerXP = (data.powerXP.toLong() + amount).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            val requiredXP = power.getXPRequired(data.powerLevel)

            // At most one level is gained per call, because the required XP is subtracted only
            // once. For example, at level 1 needing 100 with 90 XP, a grant of 250 gives 340,
            // which becomes level 2 with 240 left; any further level waits for the next call. At
            // maxLevel, XP keeps accumulating and the method returns false.
            if (data.powerXP >= requiredXP && data.powerLevel < power.maxLevel) {
                data.powerXP -= requiredXP
                data.powerLevel++
                setCompoundVData(data)

                // 等级提升通知
                power.onLevelUp(this, data.powerLevel)
                SyncPowerDataPacket.fromPlayer(this).messagePlayer(this)

                return true
            } else {
                setCompoundVData(data)
                // 同步XP到客户端
                SyncPowerDataPacket.fromPlayer(this).messagePlayer(this)
                return false
            }
        }

        /**
         * 获得/创建 自身 NBT
         */
        internal fun getPersistentTag(player: Player): CompoundTag {
            // getCompound returns a new empty tag when PlayerPersisted is absent. Putting it back
            // attaches that tag to the player's data, so writes to the returned tag are kept; when
            // the tag already exists, the put re-stores the same tag.
            val persistentData = player.persistentData
            val playerNBT = persistentData.getCompound("PlayerPersisted")
            persistentData.put("PlayerPersisted", playerNBT)
            return playerNBT
        }
    }

    // NBT 保存
    fun save(): CompoundTag {
        // Null ids are left out rather than written as empty strings, and load then keeps null for
        // them. Levels, XP and data tags are written even when no power is set.
        val nbt = CompoundTag()

        assignedPower?.let { nbt.putString("assignedPower", it.toString()) }
        nbt.putInt("powerLevel", powerLevel)
        nbt.putInt("powerXP", powerXP)

        secondaryPower?.let { nbt.putString("secondaryPower", it.toString()) }
        nbt.putInt("secondaryPowerLevel", secondaryPowerLevel)
        nbt.putInt("secondaryPowerXP", secondaryPowerXP)
        nbt.put("secondaryPowerData", secondaryPowerData)

        secondaryInnatePower?.let { nbt.putString("secondaryInnatePower", it.toString()) }
        nbt.putInt("secondaryInnateLevel", secondaryInnateLevel)
        nbt.putInt("secondaryInnateXP", secondaryInnateXP)
        nbt.put("secondaryInnateData", secondaryInnateData)

        innatePower?.let { nbt.putString("innatePower", it.toString()) }

        temporaryPower?.let { nbt.putString("temporaryPower", it.toString()) }
        nbt.putLong("temporaryPowerExpiresAt", temporaryPowerExpiresAt)
        temporaryPreviousPower?.let { nbt.putString("temporaryPreviousPower", it.toString()) }
        nbt.putInt("temporaryPreviousLevel", temporaryPreviousLevel)
        nbt.putInt("temporaryPreviousXP", temporaryPreviousXP)
        nbt.put("temporaryPreviousPowerData", temporaryPreviousPowerData)
        nbt.putBoolean("isSecondaryTemporary", isSecondaryTemporary)

        // 冷却时间
        val cooldownsNBT = CompoundTag()
        cooldowns.forEach { (key, value) -> cooldownsNBT.putLong(key, value) }
        nbt.put("cooldowns", cooldownsNBT)

        // 能力专属数据
        nbt.put("powerData", powerData)

        // 追踪
        nbt.putInt("usageCount", totalUsageCount)
        nbt.putLong("usageDuration", totalUsageDuration)
        nbt.putLong("lastActivation", lastActivationTime)

        // 战斗系统
        nbt.putInt("killsWithPower", killsWithPower)
        nbt.putInt("deathsWithPower", deathsWithPower)
        nbt.putFloat("damageDealt", damageDealtWithPower)
        nbt.putFloat("damageTaken", damageTakenWithPower)

        // 活动追踪
        nbt.put("activityTracker", activityTracker.save())

        return nbt
    }

    /**
     * getCompoundVData calls this on a freshly built object. Id fields are set only when their key
     * holds a string, so a missing key keeps the current value. tryParse gives null for a string
     * that is not a valid ResourceLocation.
     */
    fun load(nbt: CompoundTag) {
        // 主能力
        if (nbt.contains("assignedPower", 8)) { // 8 = String type
            assignedPower = ResourceLocation.tryParse(nbt.getString("assignedPower"))
        }
        // A missing int reads as 0, so a missing level becomes 1 after the clamp, and a stored
        // level above 5 comes back as 5.
        powerLevel = nbt.getInt("powerLevel").coerceIn(1, 5)
        powerXP = nbt.getInt("powerXP")

        // 第二能力
        if (nbt.contains("secondaryPower", 8)) {
            secondaryPower = ResourceLocation.tryParse(nbt.getString("secondaryPower"))
        }
        secondaryPowerLevel = nbt.getInt("secondaryPowerLevel").coerceIn(1, 5)
        secondaryPowerXP = nbt.getInt("secondaryPowerXP")
        secondaryPowerData = nbt.getCompound("secondaryPowerData")

        if (nbt.contains("secondaryInnatePower", 8)) {
            secondaryInnatePower = ResourceLocation.tryParse(nbt.getString("secondaryInnatePower"))
        }
        secondaryInnateLevel = nbt.getInt("secondaryInnateLevel").coerceIn(1, 5)
        secondaryInnateXP = nbt.getInt("secondaryInnateXP")
        secondaryInnateData = nbt.getCompound("secondaryInnateData")

        if (nbt.contains("innatePower", 8)) {
            innatePower = ResourceLocation.tryParse(nbt.getString("innatePower"))
        }

        if (nbt.contains("temporaryPower", 8)) {
            temporaryPower = ResourceLocation.tryParse(nbt.getString("temporaryPower"))
        }
        temporaryPowerExpiresAt = nbt.getLong("temporaryPowerExpiresAt")
        if (nbt.contains("temporaryPreviousPower", 8)) {
            temporaryPreviousPower = ResourceLocation.tryParse(nbt.getString("temporaryPreviousPower"))
        }
        // Only a lower bound here, unlike the 1-5 clamp on the other levels, so a stored 8 stays
        // 8.
        temporaryPreviousLevel = nbt.getInt("temporaryPreviousLevel").coerceAtLeast(1)
        temporaryPreviousXP = nbt.getInt("temporaryPreviousXP")
        temporaryPreviousPowerData = nbt.getCompound("temporaryPreviousPowerData")
        isSecondaryTemporary = nbt.getBoolean("isSecondaryTemporary")

        // 冷却
        val cooldownsNBT = nbt.getCompound("cooldowns")
        // Cleared first so that keys absent from the tag do not survive from earlier state.
        cooldowns.clear()
        cooldownsNBT.allKeys.forEach { key ->
            cooldowns[key] = cooldownsNBT.getLong(key)
        }

        // 能力专属数据
        powerData = nbt.getCompound("powerData")

        // 追踪
        totalUsageCount = nbt.getInt("usageCount")
        totalUsageDuration = nbt.getLong("usageDuration")
        lastActivationTime = nbt.getLong("lastActivation")

        // 战斗系统
        killsWithPower = nbt.getInt("killsWithPower")
        deathsWithPower = nbt.getInt("deathsWithPower")
        damageDealtWithPower = nbt.getFloat("damageDealt")
        damageTakenWithPower = nbt.getFloat("damageTaken")

        // 活动追踪
        if (nbt.contains("activityTracker")) {
            activityTracker.load(nbt.getCompound("activityTracker"))
        }
    }

    /**
     * True for any set id, even one that PowerRegistry does not know; getPowerInstance then
     * returns null.
     */
    fun hasPower(): Boolean = assignedPower != null
    fun hasSecondaryPower(): Boolean = secondaryPower != null
    fun hasInnatePower(): Boolean = innatePower != null

    /**
     * Looks the id up in PowerRegistry on every call, without caching.
     */
    fun getPowerInstance(): CompoundVPower? {
        return assignedPower?.let { PowerRegistry.getPowerByID(it) }
    }

    fun getSecondaryPowerInstance(): CompoundVPower? {
        return secondaryPower?.let { PowerRegistry.getPowerByID(it) }
    }

    // Property forms, as most callers read them (data.powerInstance).
    @get:JvmName("powerInstanceProperty") val powerInstance get() = getPowerInstance()
    @get:JvmName("secondaryPowerInstanceProperty") val secondaryPowerInstance get() = getSecondaryPowerInstance()

    fun getInnatePowerInstance(): CompoundVPower? {
        return innatePower?.let { PowerRegistry.getPowerByID(it) }
    }

    // Java-style accessors, in the form CompoundVCommand and BloodWeaponPower call them. The JVM names keep them
    // apart from the property accessors of the same names.
    @JvmName("readCooldowns") fun getCooldowns() = cooldowns
    @JvmName("readKillsWithPower") fun getKillsWithPower() = killsWithPower
    @JvmName("readPowerData") fun getPowerData() = powerData
    @JvmName("readPowerLevel") fun getPowerLevel() = powerLevel
    @JvmName("readPowerXP") fun getPowerXP() = powerXP
    @JvmName("readSecondaryPower") fun getSecondaryPower() = secondaryPower
    @JvmName("readSecondaryPowerLevel") fun getSecondaryPowerLevel() = secondaryPowerLevel
    @JvmName("readSecondaryPowerXP") fun getSecondaryPowerXP() = secondaryPowerXP
    @JvmName("readTemporaryPower") fun getTemporaryPower() = temporaryPower
    @JvmName("readTemporaryPreviousLevel") fun getTemporaryPreviousLevel() = temporaryPreviousLevel
    @JvmName("readTemporaryPreviousPower") fun getTemporaryPreviousPower() = temporaryPreviousPower
    @JvmName("readTemporaryPreviousPowerData") fun getTemporaryPreviousPowerData() = temporaryPreviousPowerData
    @JvmName("readTemporaryPreviousXP") fun getTemporaryPreviousXP() = temporaryPreviousXP
    @JvmName("readTotalUsageCount") fun getTotalUsageCount() = totalUsageCount
    /**
     * These setters write the field only; nothing is stored or synced until setCompoundVData is
     * called.
     */
    @JvmName("writeAssignedPower") fun setAssignedPower(value: ResourceLocation?) { assignedPower = value }
    @JvmName("writeInnatePower") fun setInnatePower(value: ResourceLocation?) { innatePower = value }
    @JvmName("writePowerData") fun setPowerData(value: CompoundTag) { powerData = value }
    @JvmName("writePowerLevel") fun setPowerLevel(value: Int) { powerLevel = value }
    @JvmName("writePowerXP") fun setPowerXP(value: Int) { powerXP = value }
    @JvmName("writeSecondaryInnateData") fun setSecondaryInnateData(value: CompoundTag) { secondaryInnateData = value }
    @JvmName("writeSecondaryInnateLevel") fun setSecondaryInnateLevel(value: Int) { secondaryInnateLevel = value }
    @JvmName("writeSecondaryInnatePower") fun setSecondaryInnatePower(value: ResourceLocation?) { secondaryInnatePower = value }
    @JvmName("writeSecondaryInnateXP") fun setSecondaryInnateXP(value: Int) { secondaryInnateXP = value }
    @JvmName("writeSecondaryPower") fun setSecondaryPower(value: ResourceLocation?) { secondaryPower = value }
    @JvmName("writeSecondaryPowerData") fun setSecondaryPowerData(value: CompoundTag) { secondaryPowerData = value }
    @JvmName("writeSecondaryPowerLevel") fun setSecondaryPowerLevel(value: Int) { secondaryPowerLevel = value }
    @JvmName("writeSecondaryPowerXP") fun setSecondaryPowerXP(value: Int) { secondaryPowerXP = value }
    @JvmName("writeTemporaryPower") fun setTemporaryPower(value: ResourceLocation?) { temporaryPower = value }
    @JvmName("writeTemporaryPowerExpiresAt") fun setTemporaryPowerExpiresAt(value: Long) { temporaryPowerExpiresAt = value }
    @JvmName("writeTemporaryPreviousLevel") fun setTemporaryPreviousLevel(value: Int) { temporaryPreviousLevel = value }
    @JvmName("writeTemporaryPreviousPower") fun setTemporaryPreviousPower(value: ResourceLocation?) { temporaryPreviousPower = value }
    @JvmName("writeTemporaryPreviousPowerData") fun setTemporaryPreviousPowerData(value: CompoundTag) { temporaryPreviousPowerData = value }
    @JvmName("writeTemporaryPreviousXP") fun setTemporaryPreviousXP(value: Int) { temporaryPreviousXP = value }

    // 重置
    fun reset() {
        // Clears the primary slot, cooldowns, usage and combat stats, the activity tracker and the
        // temporary fields. The secondary, secondaryInnate and innate fields stay as they are.
        // Only this object changes; nothing is stored until setCompoundVData is called.
        assignedPower = null
        powerLevel = 1
        powerXP = 0
        cooldowns.clear()
        powerData = CompoundTag()
        totalUsageCount = 0
        totalUsageDuration = 0L
        lastActivationTime = 0L
        killsWithPower = 0
        deathsWithPower = 0
        damageDealtWithPower = 0f
        damageTakenWithPower = 0f
        activityTracker.resetAllCounters()

        // 临时能力
        temporaryPower = null
        temporaryPowerExpiresAt = 0L
        temporaryPreviousPower = null
        temporaryPreviousLevel = 1
        temporaryPreviousXP = 0
        temporaryPreviousPowerData = CompoundTag()
        isSecondaryTemporary = false
    }
}
