/*
 * Implements a toggled power that, while active, takes food at intervals and applies status
 * effects chosen by the item in the offhand. From level 4 the main hand counts too. An item counts
 * only if its tier from getItemLevel is within the power level. onActiveTick drives the work: it
 * drains food, sends each matching held item to applyItemEffect, stashes armor and Items.f_41904_
 * hand stacks into the player's CompoundVData power data, and pulls drops and orbs toward the
 * player. restoreGlassInvis undoes the stash and is reached through onToggleOff, which
 * onPowerRemoved also calls while the power is active.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerUsageContext
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * 分子模拟 - B级 (utility)
 * 手持物品模拟效果。副手生效，4级起主手也生效。
 * 等级越高，饥饿消耗越低。
 */
class MolecularMimicPower : ToggledPower() {

    /**
     * Keys in the player's power data: a boolean stash flag plus two compound tags of serialized
     * armor and hand stacks. The tick and restoreGlassInvis must use the same keys, or stashed
     * items cannot be put back.
     */
    companion object {
        private const val GLASS_INVISIBLE_KEY = "_mimic_glass_invis"
        private const val GLASS_ARMOR_KEY = "_mimic_glass_armor"
        private const val GLASS_HAND_KEY = "_mimic_glass_hand"
    }

    override val id: ResourceLocation = OtherUtil.modResource("molecular_mimic")
    override val displayName: MutableComponent = Component.m_237113_("Molecular Mimic")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Hold a material in your offhand to mimic its properties"),
        Component.m_237113_("Higher levels unlock more materials and reduce hunger cost")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/molecular_mimic.png")
    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.B
    override val maxLevel: Int = 5

    /**
     * XP needed to leave each level: level 1 needs 30 and level 4 needs 180. Any other value falls
     * through to 250.
     */
    override fun getXPRequired(currentLevel: Int): Int = when (currentLevel) {
        1 -> 30
        2 -> 70
        3 -> 120
        4 -> 180
        else -> 250
    }

    /**
     * Passive active ticks earn nothing here; onActiveTick instead grants 1 XP every 400 game
     * ticks while a held item matches.
     */
    override fun getXPGain(context: PowerUsageContext): Int {
        if (context.actionType == "tick_active") return 0
        return super.getXPGain(context)
    }

    /**
     * No resource cost is charged; the upkeep is the food drain in onActiveTick.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Levels 1-2 give 2000, levels 3-4 give 1000 and anything else gives 500. onActiveTick reuses
     * this value for the toggle cooldown when food runs out.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 2000L
        2 -> 2000L
        3 -> 1000L
        4 -> 1000L
        else -> 500L
    }

    /**
     * Plays the power's sound at the player's position, sends a status message and always returns
     * true.
     */
    override fun onToggleOn(player: ServerPlayer, level: Int): Boolean {
        player.m_284548_().m_6263_(
            null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            ModSounds.MOLECULAR_MIMIC.get(), SoundSource.PLAYERS, 1.0f, 1.0f
        )
        player.m_213846_(Component.m_237113_("Molecular Mimic activated"))
        return true
    }

    /**
     * Puts stashed armor and hand items back only if the stash flag is set, so toggling off
     * without a stash leaves equipment untouched.
     */
    override fun onToggleOff(player: ServerPlayer, level: Int) {
        if (getPowerDataBoolean(player, GLASS_INVISIBLE_KEY)) {
            restoreGlassInvis(player)
        }
        player.m_213846_(Component.m_237113_("Molecular Mimic deactivated"))
    }

    /**
     * When the power is removed while still active, runs the toggle-off cleanup with the stored
     * powerLevel so that stashed items are returned.
     */
    override fun onPowerRemoved(player: ServerPlayer) {
        if (isActive(player)) {
            val level = CompoundVData.getCompoundVData(player).powerLevel
            onToggleOff(player, level)
        }
    }

    override fun onActiveTick(player: ServerPlayer, level: Int) {
        val serverLevel = player.m_284548_()
        val gameTime = serverLevel.m_46467_()

        // Ticks between food drains. At level 3 this is 40, so one food point goes every 40 game
        // ticks, against every 20 at level 1 and every 80 at level 5.
        val hungerInterval = when (level) {
            1 -> 20L; 2 -> 27L; 3 -> 40L; 4 -> 53L; else -> 80L
        }
        if (gameTime % hungerInterval == 0L) {
            // On a drain tick with f_35937_ set, the whole method returns, so no effects are
            // refreshed on that tick either.
            if (player.m_150110_().f_35937_) {
                // 创造模式：跳过本次tick
                return
            } else {
                val foodData = player.m_36324_()
                // With food left, one point is taken. At zero, the power cleans up, deactivates
                // and starts a cooldown keyed by the id path plus "_toggle".
                if (foodData.m_38702_() > 0) {
                    foodData.m_38705_(foodData.m_38702_() - 1)
                } else {
                    onToggleOff(player, level)
                    setActive(player, false)
                    setCooldown(player, "${id.m_135815_()}_toggle", getCooldownDuration(player, level))
                    return
                }
            }
        }

        // Effect length in ticks. Below level 3 it is 3, so effects last only while they are
        // refreshed each tick; at 40 they outlast the item leaving the hand by 40 ticks.
        val effectDur = if (level >= 3) 40 else 3
        var anyMatch = false
        var hasGlass = false

        val offhand = player.m_21206_()
        // An item counts only if its tier is from 1 to the power level; unlisted items get tier 0
        // and never match.
        if (!offhand.m_41619_() && isUnlocked(offhand, level)) {
            if (offhand.m_41720_() == Items.f_41904_) hasGlass = true
            applyItemEffect(player, offhand, level, effectDur)
            anyMatch = true
        }

        // From level 4 the main hand is checked as well, so effects from both hands apply in the
        // same tick.
        if (level >= 4) {
            val mainhand = player.m_21205_()
            if (!mainhand.m_41619_() && isUnlocked(mainhand, level)) {
                if (mainhand.m_41720_() == Items.f_41904_) hasGlass = true
                applyItemEffect(player, mainhand, level, effectDur)
                anyMatch = true
            }
        }

        // 玻璃隐身处理
        val currentlyInvis = getPowerDataBoolean(player, GLASS_INVISIBLE_KEY)
        // Once the flag is set, shouldInvis stays true, so the stash below runs only on the tick
        // the flag goes from false to true.
        val shouldInvis = hasGlass || currentlyInvis
        if (shouldInvis && !currentlyInvis) {
            player.m_6842_(true)
            setPowerData(player, GLASS_INVISIBLE_KEY, true)
            // 分别存储并隐藏盔甲
            val armorTag = CompoundTag()
            // Each non-empty armor slot is serialized under its enum name and then replaced with
            // ItemStack.f_41583_. This lets restoreGlassInvis write back exactly the slots that
            // held something.
            for (armorSlot in listOf(
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                val armor = player.m_6844_(armorSlot)
                if (!armor.m_41619_()) {
                    armorTag.m_128365_(armorSlot.name, armor.m_41739_(CompoundTag()))
                    player.m_8061_(armorSlot, ItemStack.f_41583_)
                }
            }
            // 存储手持物品到单独的key（副手 + 如果等级>=4的主手）
            val handTag = CompoundTag()
            // offhand was read before any slot changed. The main hand is read fresh and stashed
            // only from level 4, matching the hand rules above.
            if (offhand.m_41720_() == Items.f_41904_) {
                handTag.m_128365_("OFFHAND", offhand.m_41739_(CompoundTag()))
                player.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_)
            }
            val mainItem = player.m_21205_()
            if (level >= 4 && mainItem.m_41720_() == Items.f_41904_) {
                handTag.m_128365_("MAINHAND", mainItem.m_41739_(CompoundTag()))
                player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_)
            }
            // 保存数据
            val cvData = CompoundVData.getCompoundVData(player)
            cvData.powerData.m_128365_(GLASS_ARMOR_KEY, armorTag)
            cvData.powerData.m_128365_(GLASS_HAND_KEY, handTag)
            CompoundVData.setCompoundVData(player, cvData)
        } else if (!shouldInvis && currentlyInvis) {
            restoreGlassInvis(player)
        }

        // 指南针、磁石等吸引效果
        if (anyMatch) {
            // The compass item pulls drops within 8 blocks. The lodestone item pulls drops and
            // orbs within 12 blocks, and holding both runs both passes.
            if (isCompassItem(offhand) || (level >= 4 && isCompassItem(player.m_21205_()))) {
                attractItems(player, 8.0)
            }
            if (isLodestoneItem(offhand) || (level >= 4 && isLodestoneItem(player.m_21205_()))) {
                attractItems(player, 12.0)
                attractXP(player, 12.0)
            }
        }

        // Passive XP: 1 point per 400 game ticks while any held item matched.
        if (anyMatch && gameTime % 400L == 0L) {
            this.grantXP(player, 1)
        }
    }

    private fun isUnlocked(item: ItemStack, level: Int): Boolean {
        val itemLevel = getItemLevel(item)
        return itemLevel in 1..level
    }

    /**
     * Tier of each recognized item. It must not exceed the power level; for example, a tier-4 item
     * does nothing at level 3.
     */
    private fun getItemLevel(item: ItemStack): Int = when (item.m_41720_()) {
        Items.f_41913_, Items.f_41904_, Items.f_42402_ -> 1
        Items.f_42415_, Items.f_42522_, Items.f_42258_,
        Items.f_42054_, Items.f_41982_ -> 2
        Items.f_42791_, Items.f_41999_,
        Items.f_41902_, Items.f_42279_ -> 3
        Items.f_42354_ -> 3
        Items.f_42788_ -> 3
        Items.f_42049_, Items.f_42790_, Items.f_42201_,
        Items.f_42767_, Items.f_41997_ -> 4
        Items.f_42285_, Items.f_42286_, Items.f_42287_,
        Items.f_42288_, Items.f_42289_ -> 4
        Items.f_150998_, Items.f_42104_ -> 5
        else -> 0
    }

    /**
     * Maps a held item to its effects; at level 5, amplifierBonus raises some amplifiers by one.
     * Items with empty branches still count as matches: f_41904_ drives the stash, while f_42522_
     * and f_42790_ drive attraction in onActiveTick.
     */
    private fun applyItemEffect(player: ServerPlayer, item: ItemStack, level: Int, dur: Int) {
        val amplifierBonus = if (level >= 5) 1 else 0
        when (item.m_41720_()) {
            Items.f_41913_ -> eff(player, MobEffects.f_19606_, 0 + amplifierBonus, dur)
            Items.f_41904_ -> {}
            Items.f_42402_ -> eff(player, MobEffects.f_19591_, 0, dur)
            Items.f_42415_ -> eff(player, MobEffects.f_19606_, 1 + amplifierBonus, dur)
            Items.f_42522_ -> {}
            Items.f_42258_ -> eff(player, MobEffects.f_19607_, 0, dur)
            Items.f_42054_ -> eff(player, MobEffects.f_19611_, 0, dur)
            Items.f_41982_ -> eff(player, MobEffects.f_19600_, 0 + amplifierBonus, dur)
            Items.f_42791_ -> eff(player, MobEffects.f_19606_, 2 + amplifierBonus, dur)
            Items.f_41999_ -> eff(player, MobEffects.f_19606_, 3 + amplifierBonus, dur)
            Items.f_41902_ -> eff(player, MobEffects.f_19608_, 0, dur)
            Items.f_42354_, Items.f_42279_ -> {
                eff(player, MobEffects.f_19606_, 1 + amplifierBonus, dur)
                eff(player, MobEffects.f_19591_, 0, dur)
            }
            Items.f_42788_ -> eff(player, MobEffects.f_19606_, 0 + amplifierBonus, dur)
            Items.f_42049_ -> applyAreaSlowness(player)
            Items.f_42790_ -> {}
            Items.f_42285_, Items.f_42286_, Items.f_42287_,
            Items.f_42288_, Items.f_42289_ -> {
                eff(player, MobEffects.f_19608_, 0, dur)
                eff(player, MobEffects.f_19593_, 0, dur)
            }
            Items.f_42201_ -> eff(player, MobEffects.f_19596_, 2 + amplifierBonus, dur)
            Items.f_42767_ -> eff(player, MobEffects.f_19617_, 1 + amplifierBonus, dur)
            Items.f_41997_ -> eff(player, MobEffects.f_19621_, 0 + amplifierBonus, dur)
            Items.f_150998_ -> eff(player, MobEffects.f_19621_, 0 + amplifierBonus, dur)
            Items.f_42104_ -> applyDragonEggEffect(player)
            else -> {}
        }
    }

    /**
     * Runs only every 20 game ticks. It gives each living non-player entity within 4 blocks of the
     * player's box a 40-tick effect, so the effect does not lapse between pulses.
     */
    private fun applyAreaSlowness(player: ServerPlayer) {
        if (player.m_284548_().m_46467_() % 20L != 0L) return
        val serverLevel = player.m_284548_()
        val entities = serverLevel.m_6443_(LivingEntity::class.java,
            player.m_20191_().m_82400_(4.0)) { it.m_20148_() != player.m_20148_() && it !is ServerPlayer }
        for (mob in entities) {
            mob.m_7292_(MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false, false))
        }
    }

    /**
     * Fires every 1200 game ticks and picks one of eight effect and amplifier pairs by index from
     * m_188503_. It applies that pair for 200 ticks and sends a message.
     */
    private fun applyDragonEggEffect(player: ServerPlayer) {
        if (player.m_284548_().m_46467_() % 1200L != 0L) return
        val rng = player.m_284548_().f_46441_
        val effects = listOf(
            MobEffects.f_19605_ to 1,
            MobEffects.f_19600_ to 2,
            MobEffects.f_19596_ to 2,
            MobEffects.f_19606_ to 2,
            MobEffects.f_19603_ to 2,
            MobEffects.f_19617_ to 2,
            MobEffects.f_19591_ to 0,
            MobEffects.f_19621_ to 1
        )
        val (effect, amp) = effects[rng.m_188503_(effects.size)]
        player.m_7292_(MobEffectInstance(effect, 200, amp, false, true, true))
        player.m_213846_(Component.m_237113_("The Dragon Egg channels a random power!"))
    }

    /**
     * Passes to m_20256_ the unit vector from each live item entity toward the player, scaled by
     * 0.3. For example, a drop 5 blocks due east of the player gets (-0.3, 0, 0).
     */
    private fun attractItems(player: ServerPlayer, radius: Double) {
        val serverLevel = player.m_284548_()
        val items = serverLevel.m_6443_(ItemEntity::class.java,
            player.m_20191_().m_82400_(radius)) { it.m_6084_() }
        for (item in items) {
            val dir = player.m_20182_().m_82546_(item.m_20182_()).m_82541_()
            item.m_20256_(dir.m_82490_(0.3))
        }
    }

    /**
     * The same pull as attractItems, applied to live experience orbs.
     */
    private fun attractXP(player: ServerPlayer, radius: Double) {
        val serverLevel = player.m_284548_()
        val orbs = serverLevel.m_6443_(ExperienceOrb::class.java,
            player.m_20191_().m_82400_(radius)) { it.m_6084_() }
        for (orb in orbs) {
            val dir = player.m_20182_().m_82546_(orb.m_20182_()).m_82541_()
            orb.m_20256_(dir.m_82490_(0.3))
        }
    }

    private fun isCompassItem(item: ItemStack): Boolean = item.m_41720_() == Items.f_42522_
    private fun isLodestoneItem(item: ItemStack): Boolean = item.m_41720_() == Items.f_42790_

    /**
     * Clamps negative amplifiers to zero and applies the effect with all three boolean flags
     * false.
     */
    private fun eff(player: ServerPlayer, effect: MobEffect, amp: Int, dur: Int) {
        player.m_7292_(MobEffectInstance(effect, dur, amp.coerceAtLeast(0),
            /* ambient */ false, false, false))
    }

    /**
     * Clears the flag first, then reads the stored tags. Slot and hand entries that fail their
     * checks are skipped, so slots not stashed keep their current items, while restored hand
     * entries overwrite whatever the hand now holds. Both keys are removed afterwards so a later
     * stash starts fresh.
     */
    private fun restoreGlassInvis(player: ServerPlayer) {
        player.m_6842_(false)
        setPowerData(player, GLASS_INVISIBLE_KEY, false)
        val cvData = CompoundVData.getCompoundVData(player)
        // 恢复盔甲
        val armorTag = cvData.powerData.m_128469_(GLASS_ARMOR_KEY)
        for (armorSlot in listOf(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            val slotTag = armorTag.m_128469_(armorSlot.name)
            if (!slotTag.m_128456_()) {
                player.m_8061_(armorSlot, ItemStack.m_41712_(slotTag))
            }
        }
        // 恢复手持物品
        val handTag = cvData.powerData.m_128469_(GLASS_HAND_KEY)
        if (handTag.m_128441_("OFFHAND")) {
            player.m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(handTag.m_128469_("OFFHAND")))
        }
        if (handTag.m_128441_("MAINHAND")) {
            player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(handTag.m_128469_("MAINHAND")))
        }
        cvData.powerData.m_128473_(GLASS_ARMOR_KEY)
        cvData.powerData.m_128473_(GLASS_HAND_KEY)
        CompoundVData.setCompoundVData(player, cvData)
    }
}
