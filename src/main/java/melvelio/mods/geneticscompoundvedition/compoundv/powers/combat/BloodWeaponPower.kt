package melvelio.mods.geneticscompoundvedition.compoundv.powers.combat

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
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
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.entity.living.LivingHurtEvent

/**
 * Blood Weapon (B-Tier, Combat, 5 levels)
 *
 * Sacrifice HP to empower the item you are holding.
 *
 * ── Usage ──────────────────────────────────────────────────────────────────────
 *   Hold the item you want to empower, then press the power keybind.
 *   After a 5 s charge the item is empowered based on what kind of item it is:
 *
 *   Weapon/Tool → buff stack for `duration` ticks:
 *     Per-hit flat bonus damage, scaling with level.
 *     At level 3+, hits also ignite the target.
 *     At level 4+, the player also gains Speed and Jump Boost.
 *
 *   Food/edible → the item is tagged as empowered together with the power level.
 *
 *   Armor → Resistance for `duration` ticks.
 *     Level 1-2: Resistance I  |  Level 3-4: Resistance II  |  Level 5: Resistance III
 *
 *   Empowered weapons and armor show an enchantment glint until all buff
 *   stacks have expired.
 *
 * ── Level scaling ──────────────────────────────────────────────────────────────
 *   Level │ Weapon/Tool dmg │ Fire    │ Duration │ HP │ Cooldown
 *   ──────┼─────────────────┼─────────┼──────────┼────┼─────────
 *     1   │ +1.0            │ no      │ 30 s     │ 4  │ 5 min
 *     2   │ +1.5            │ no      │ 45 s     │ 4  │ 4 min
 *     3   │ +2.0            │ 3 s     │ 60 s     │ 5  │ 3 min
 *     4   │ +2.5            │ 5 s     │ 90 s     │ 5  │ 2 min
 *     5   │ +3.0            │ 8 s     │ 120 s    │ 6  │ 1 min
 *
 * Category: COMBAT  |  Tier: B
 */
class BloodWeaponPower : ActivatedPower() {

    override val id: ResourceLocation   = OtherUtil.modResource("blood_weapon")
    override val displayName: MutableComponent = Component.m_237113_("Blood Weapon")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Sacrifice HP to empower your weapon or armor"),
        Component.m_237113_("Weapon: damage bonus + fire  |  Armor: Resistance")
    )
    override val icon: ResourceLocation   = OtherUtil.modResource("textures/power/blood_weapon.png")
    override val category: PowerCategory  = PowerCategory.COMBAT
    override val tier: PowerTier          = PowerTier.B
    override val maxLevel: Int            = 5

    // ── Scalability tables ──────────────────────────────────────────────────────
    private fun hpCost(level: Int) = when (level) {
        // Any level outside 1–4 falls into the else row, so 5 and out-of-range values take the
        // highest values. The same applies to the tables below.
        1 -> 4f; 2 -> 4f; 3 -> 5f; 4 -> 5f; else -> 6f
    }
    override fun getCost(player: ServerPlayer, level: Int) = PowerCost.health(hpCost(level))

    // Cooldown: 5 min → 4 → 3 → 2 → 1 min
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        // The cooldown is in milliseconds, unlike the buff duration, which is in ticks. Level 1
        // gives 300000 ms.
        1 -> 5L * 60L * 1000L
        2 -> 4L * 60L * 1000L
        3 -> 3L * 60L * 1000L
        4 -> 2L * 60L * 1000L
        else -> 1L * 60L * 1000L
    }

    // Buff duration in ticks
    private fun durationTicks(level: Int): Long = when (level) {
        // At 20 ticks per second, level 4 gives 90 × 20 = 1800 ticks.
        1 -> 30L * 20L
        2 -> 45L * 20L
        3 -> 60L * 20L
        4 -> 90L * 20L
        else -> 120L * 20L
    }

    // Flat damage bonus added per hit
    private fun damageBonus(level: Int): Float = when (level) {
        1 -> 1.0f
        2 -> 1.5f
        3 -> 2.0f
        4 -> 2.5f
        else -> 3.0f
    }

    // Fire duration (seconds); 0 = no fire
    private fun fireSeconds(level: Int): Int = when (level) {
        1, 2 -> 0
        3 -> 3
        4 -> 5
        else -> 8
    }

    // ── Buff stack helpers ──────────────────────────────────────────────────────
    companion object {
        const val STACKS_KEY = "_bw_stacks"   // active buff stacks tracked in power tag
        private const val GLINT_KEY  = "_bw_glint"   // Boolean: this item has the glow
        private const val CHARGE_START_KEY = "_bw_charge_start"

        /**
         * Reads the ListTag stack array from the power tag.
         */
        fun readStacks(powerData: CompoundTag): ListTag =
            if (powerData.m_128425_(STACKS_KEY, 9)) powerData.m_128437_(STACKS_KEY, 10)
            else ListTag()

        /**
         * Applies the attacker's active Blood Weapon stacks to a hit.
         */
        fun applyOnHit(event: LivingHurtEvent, attacker: ServerPlayer) {
            val cv  = CompoundVData.getCompoundVData(attacker)
            val tag = cv.getPowerData()
            if (!tag.m_128425_(STACKS_KEY, 9)) return
            val stacks = tag.m_128437_(STACKS_KEY, 10)
            val now    = attacker.m_284548_().m_46467_()

            var totalDmg  = 0f
            var maxFire   = 0
            for (i in 0 until stacks.size) {
                val s = stacks.m_128728_(i)
                // Expiry is checked here and not left to tick, because tick prunes only every 4th
                // tick. A stack counts up to and including its expiry tick, the same as the `<=`
                // in tick.
                if (now > s.m_128454_("expiry")) continue
                // Stacks from repeated activations combine: damage is summed and fire takes the
                // longest. For example, level 5 plus level 3 gives +5.0 damage and 8 s of fire.
                totalDmg += s.m_128457_("dmg")
                maxFire   = maxOf(maxFire, s.m_128451_("fire"))
            }
            if (totalDmg > 0f) event.amount = event.amount + totalDmg
            if (maxFire  > 0)  event.entity.let { if (it is LivingEntity) it.m_20254_(maxFire) }
        }

    }

    // ── Activation ──────────────────────────────────────────────────────────────
    override fun canActivateCustom(player: ServerPlayer, level: Int): PowerActivationResult =
        if (player.m_21205_().m_41619_()) PowerActivationResult.Failure(Component.m_237113_("§c[Blood Weapon] Hold a weapon or armor to empower."))
        else PowerActivationResult.Success

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Start charge — stamp timestamp, play charging sound
        setPowerData(player, CHARGE_START_KEY, player.m_284548_().m_46467_())
        player.m_9236_().m_5594_(null, player.m_20183_(),
            ModSounds.BLOOD_WEAPON_CHARGING.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        player.m_213846_(Component.m_237113_("§c[Blood Weapon] Charging..."))
        return true
    }

    /** Called from tick when charge timer hits 100 ticks (5 s) — do the actual empower. */
    private fun finishCharge(player: ServerPlayer, level: Int, sl: ServerLevel) {
        val cv = CompoundVData.getCompoundVData(player)
        // The charge key is cleared and saved before any effect runs, so the next tick reads -1
        // and the empower happens only once per activation.
        cv.getPowerData().m_128473_(CHARGE_START_KEY)
        CompoundVData.setCompoundVData(player, cv)

        player.m_9236_().m_5594_(null, player.m_20183_(),
            ModSounds.BLOOD_WEAPON_RELEASE.get(), SoundSource.PLAYERS, 1.0f, 1.0f)
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 0.9f)
        sl.m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0)

        // The held item is read again at completion rather than at activation. Whatever is in hand
        // after the 5 s charge is what gets empowered. An empty hand falls through to the weapon
        // branch, and addGlint ignores the empty stack.
        val held     = player.m_21205_()
        val isArmor  = !held.m_41619_() && held.m_41720_() is ArmorItem
        val isFood   = !held.m_41619_() && held.m_41720_().m_41472_()

        // Food is checked before armor, so an item that is both takes the food branch.
        if (isFood) {
            val itemTag = held.m_41784_()
            itemTag.m_128379_("_bw_powered", true)
            itemTag.m_128405_("_bw_level", level)
            player.m_213846_(Component.m_237113_("§c[Blood Weapon] Food empowered!"))
        } else if (isArmor) {
            val cvArmor = CompoundVData.getCompoundVData(player)
            val stacks = readStacks(cvArmor.getPowerData())
            // Armor still pushes a stack with zero damage and zero fire. This keeps the glint
            // alive until the stack expires, and it adds nothing in applyOnHit.
            val stack  = CompoundTag()
            stack.m_128356_("expiry", sl.m_46467_() + durationTicks(level))
            stack.m_128350_("dmg", 0f)
            stack.m_128405_("fire", 0)

            // Apply Resistance matching the level
            val resistAmp = when (level) { 1, 2 -> 0; 3, 4 -> 1; else -> 2 }  // Res I, II, III
            player.m_7292_(
                MobEffectInstance(
                    MobEffects.f_19606_, durationTicks(level).toInt(), resistAmp, false, true, true
                )
            )
            // Amplifier 0 is effect level I, hence the +1 for display.
            player.m_213846_(Component.m_237113_("§6Resistance ${resistAmp + 1} for ${durationTicks(level) / 20}s"))

            stacks.add(stack)
            cvArmor.getPowerData().m_128365_(STACKS_KEY, stacks)
            CompoundVData.setCompoundVData(player, cvArmor)
            addGlint(held)
        } else {
            // Weapon/tool: give per-hit damage stack
            val cv2 = CompoundVData.getCompoundVData(player)
            val stacks = readStacks(cv2.getPowerData())
            val stack  = CompoundTag()
            stack.m_128356_("expiry", sl.m_46467_() + durationTicks(level))
            stack.m_128350_("dmg",    damageBonus(level))
            stack.m_128405_("fire",   fireSeconds(level))

            val hasFire  = fireSeconds(level) > 0
            val fireInfo = if (hasFire) " + fire ${fireSeconds(level)}s" else ""
            // Whole bonuses show without a decimal ("+1"), halves with one: level 2 shows "+1.5".
            player.m_213846_(Component.m_237113_("§c+${damageBonus(level).toString().removeSuffix(".0")} damage${fireInfo} for ${durationTicks(level) / 20}s"))

            stacks.add(stack)
            cv2.getPowerData().m_128365_(STACKS_KEY, stacks)
            CompoundVData.setCompoundVData(player, cv2)
            addGlint(held)

            // Level 4+: Speed and Jump Boost during weapon empower
            if (level >= 4) {
                // The same amplifier drives both effects: 0 (level I) at level 4 and 1 (level II)
                // at level 5.
                val speedAmp = if (level >= 5) 1 else 0
                player.m_7292_(MobEffectInstance(
                    MobEffects.f_19596_, durationTicks(level).toInt(),
                    speedAmp, false, true, true))
                player.m_7292_(MobEffectInstance(
                    MobEffects.f_19603_, durationTicks(level).toInt(),
                    speedAmp, false, true, true))
            }
        }

        // Knock back nearby living entities
        val box = player.m_20191_().m_82400_(2.0)
        sl.m_6443_(LivingEntity::class.java, box) { e -> e.m_20148_() != player.m_20148_() }
            .forEach {
                val dx = it.m_20185_() - player.m_20185_()
                val dz = it.m_20189_() - player.m_20189_()
                // The offsets are negated, so the push points away from the player. Only entities
                // within 2 blocks of the player's box are pushed, and the player is excluded by
                // UUID.
                it.m_147240_(1.5, -dx, -dz)
            }
    }

    // ── Tick: charge phase, expire old stacks + active particles ───────────────
    override fun tick(player: ServerPlayer, level: Int) {
        val sl = player.m_284548_()
        val now = sl.m_46467_()

        // ── Charge phase ─────────────────────────────────────────────
        val chargeStart = getPowerDataLong(player, CHARGE_START_KEY, -1L)
        if (chargeStart >= 0) {
            val elapsed = now - chargeStart
            // The charge completes on the first tick at least 100 ticks after the stamp, so it
            // never fires early even if ticks are skipped. Level is read here, at completion, not
            // at activation.
            if (elapsed >= 100) { // 5 seconds = 100 ticks — empower!
                finishCharge(player, level, sl)
            } else {
                // Still charging — spawn charge particles around player
                if (now % 2 == 0L) {
                    sl.m_8767_(ParticleTypes.f_123798_,
                        player.m_20185_() + (Math.random() - 0.5) * 0.5,
                        player.m_20186_() + 0.8,
                        player.m_20189_() + (Math.random() - 0.5) * 0.5,
                        2, 0.15, 0.1, 0.15, 0.02)
                }
            }
        }

        // ── Buff expiry ──────────────────────────────────────────────
        if (now % 4L != 0L) return
        val cv = CompoundVData.getCompoundVData(player)
        if (!cv.getPowerData().m_128425_(STACKS_KEY, 9)) return
        val powerTag   = cv.getPowerData()
        val stacks  = readStacks(powerTag)
        if (stacks.isEmpty()) return

        val liveStacks = ListTag()
        for (i in 0 until stacks.size) {
            val s = stacks.m_128728_(i)
            // This list collects the stacks that are still live, and it replaces the stored list
            // when anything has expired.
            if (now <= s.m_128454_("expiry")) liveStacks.add(s)
        }

        if (liveStacks.size != stacks.size) {
            powerTag.m_128365_(STACKS_KEY, liveStacks)
            CompoundVData.setCompoundVData(player, cv)
            // The glint belongs to the player-wide stack list, not to one item. It is stripped
            // from every inventory slot only once no stack remains, wherever the item has moved.
            if (liveStacks.isEmpty()) removeGlintFromAllSlots(player)
        }

        // Particles while a buff is active
        if (!liveStacks.isEmpty()) {
            sl.m_8767_(ParticleTypes.f_123798_,
                player.m_20185_() + (Math.random() - 0.5) * 0.8,
                player.m_20186_() + 1.0,
                player.m_20189_() + (Math.random() - 0.5) * 0.8,
                1, 0.0, 0.1, 0.0, 0.0)
        }
    }

    override fun onPowerRemoved(player: ServerPlayer) {
        // The glint is stripped and both stack and charge keys are cleared, so a charge still
        // pending cannot finish once the power is gone.
        removeGlintFromAllSlots(player)
        val cv = CompoundVData.getCompoundVData(player)
        cv.getPowerData().m_128473_(STACKS_KEY)
        cv.getPowerData().m_128473_(CHARGE_START_KEY)
        CompoundVData.setCompoundVData(player, cv)
    }

    // ── NBT helpers ──────────────────────────────────────────────────────────────

    /**
     * Adds a single lvl-0 "Unbreaking" enchantment to the item NBT as an
     * enchanted-look "glint". The previous HideFlags value is stored and the
     * "hide enchants" bit is set to suppress the tooltip line.
     */
    private fun addGlint(item: ItemStack) {
        if (item.m_41619_()) return
        val itemTag = item.m_41784_()
        // This guard also keeps _bw_old_flags from being overwritten with flags that already
        // include the hide bit.
        if (itemTag.m_128471_(GLINT_KEY)) return   // already glowing

        // Enchantments list
        val enchList = if (itemTag.m_128425_("Enchantments", 9)) itemTag.m_128437_("Enchantments", 10)
                       else ListTag()
        val ench = CompoundTag()
        ench.m_128359_("id","minecraft:unbreaking")
        ench.m_128376_("lvl",0.toShort())
        enchList.add(ench)
        itemTag.m_128365_("Enchantments", enchList)

        // Hide the enchantment tooltip line
        val oldFlags = itemTag.m_128451_("HideFlags")
        itemTag.m_128405_("_bw_old_flags", oldFlags)
        // Bit 1 of HideFlags hides the enchantment tooltip line. The other bits the item already
        // had are kept.
        itemTag.m_128405_("HideFlags", oldFlags or 1)

        itemTag.m_128379_(GLINT_KEY, true)
    }

    private fun removeGlint(item: ItemStack) {
        if (item.m_41619_()) return
        val itemTag = item.m_41783_() ?: return
        if (!itemTag.m_128471_(GLINT_KEY)) return

        // Remove our specific lvl-0 unbreaking
        if (itemTag.m_128425_("Enchantments", 9)) {
            val list = itemTag.m_128437_("Enchantments", 10)
            val kept = ListTag()
            for (i in 0 until list.size) {
                val e = list.m_128728_(i)
                // Only keep it if it's not our lvl-0 unbreaking
                if (!(e.m_128461_("id") == "minecraft:unbreaking" && e.m_128448_("lvl") == 0.toShort()))
                    kept.add(e)
            }
            // An emptied list is removed entirely rather than stored as an empty tag.
            if (kept.isEmpty()) itemTag.m_128473_("Enchantments")
            else itemTag.m_128365_("Enchantments", kept)
        }

        // Restore old HideFlags
        val oldFlags = itemTag.m_128451_("_bw_old_flags")
        // A stored value of 0 means no HideFlags were set, so the key is removed instead of being
        // written as 0.
        if (oldFlags == 0) itemTag.m_128473_("HideFlags") else itemTag.m_128405_("HideFlags", oldFlags)
        itemTag.m_128473_("_bw_old_flags")
        itemTag.m_128473_(GLINT_KEY)
    }

    private fun removeGlintFromAllSlots(player: ServerPlayer) {
        val count = player.m_150109_().m_6643_()
        for (slot in 0 until count)
            removeGlint(player.m_150109_().m_8020_(slot))
    }
}
