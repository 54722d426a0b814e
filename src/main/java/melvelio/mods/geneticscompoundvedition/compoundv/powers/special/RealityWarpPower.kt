/*
 * Runs a weighted lottery of world, inventory and status events each time the power is activated.
 * executeActivation asks buildEvents for a candidate list. Weights come from the power level's
 * category split, and from level 4 up the one event matched by the off-hand item gets triple
 * weight. pickEvent draws one event, applyEvent sends it to its handler, and the player then gets
 * that event's message. Handlers share getArea, getNearbyMobs, getNearbyPlayers and forEachBlock
 * for their reach. Most act at once, but the water wave schedules its own undo, and the ore boost
 * and the temporary power leave state in CompoundVData.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import kotlin.math.abs
import kotlin.random.Random

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumType
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.scheduler.SchedulerExtensions
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LightningBolt
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.entity.animal.Wolf
import net.minecraft.world.entity.item.FallingBlockEntity
import net.minecraft.world.entity.item.PrimedTnt
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.item.alchemy.Potions
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.BonemealableBlock
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.StemBlock
import net.minecraft.world.level.storage.ServerLevelData
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * A gamble-heavy special power with themed, offhand-biased outcomes.
 */
class RealityWarpPower : ActivatedPower() {
    /**
     * Also passed to getRandomPowerExcludingIDs in temporaryPower, so TEMP_POWER can never grant
     * this same power.
     */
    override val id: ResourceLocation = OtherUtil.modResource("reality_warp")
    override val displayName: MutableComponent = Component.m_237113_("Reality Warp")
    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("A random event alters the world around you"),
        Component.m_237113_("Some are blessings, some are chaos")
    )
    override val icon: ResourceLocation = OtherUtil.modResource("textures/power/reality_warp.png")
    override val category: PowerCategory = PowerCategory.SPECIAL
    override val tier: PowerTier = PowerTier.A
    override val maxLevel: Int = 5

    /**
     * Same cost at every level; the level argument is not used.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost(2)

    /**
     * Level 5 waits 120000, which is 40% of the level-1 value. Any level outside 1..5 falls back
     * to the level-1 value.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 300000L
        2 -> 270000L
        3 -> 240000L
        4 -> 180000L
        5 -> 120000L
        else -> 300000L
    }

    /**
     * Returns false only when the world from m_9236_ is not a ServerLevel or the candidate list is
     * empty. Otherwise one event is applied and true is returned even if its handler changed
     * nothing, such as a teleport with no safe spot found. The off-hand stack is read once here
     * and passed to both list building and the handler, so both see the same item.
     */
    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        val serverLevel = player.m_9236_() as? ServerLevel ?: return false
        val offhand = player.m_21206_()
        val events = buildEvents(player, level, offhand)
        if (events.isEmpty()) {
            return false
        }

        val chosen = pickEvent(events)
        applyEvent(player, serverLevel, level, chosen, offhand)
        player.m_213846_(
            Component.m_237113_("Reality Warp: ${getEventMessage(chosen)}")
        )
        return true
    }

    /**
     * Builds the candidates in a fixed order. That order matters because pickEvent walks the list
     * in order and the bias lookup takes the first matching entry. 33 entries are always added.
     * TEMP_POWER joins only at level 5 or above with a Compound V item in the off-hand.
     * ENCHANT_RANDOM joins only when the m_21205_ stack fails the m_41619_ test, the same test
     * enchantRandom uses to bail out. Example at level 1 with both conditions unmet: 12 positive ×
     * 40 + 15 neutral × 30 + 6 negative × 30 = 1110 total weight.
     */
    private fun buildEvents(player: ServerPlayer, level: Int, offhand: ItemStack): List<WeightedEvent> {
        val weights = getCategoryWeights(level)
        val events = mutableListOf<WeightedEvent>()

        addEvent(weights, events, WarpEvent.BUFF_POTION, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.ORE_DOUBLE, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.DIAMOND_ORE, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.ORE_PING, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.SHIELD_DOME, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.BLESSED_GROUND, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.LOOT_BURST, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.COBBLE_TO_SMOOTH, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.BLOCK_UNDER_UPGRADE, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.V24_RANDOM_MOD, EventCategory.POSITIVE)

        addEvent(weights, events, WarpEvent.ENTITIES_TO_BLOCKS, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.ENTITIES_TO_ANIMALS, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.AIR_TO_WATER, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.TELEPORT, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.GRAVITY_FLIP, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.SWAP_POSITIONS, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.SHATTER_GLASS, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.BIOME_FLICKER, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.BLOCK_RAIN, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.AGRI_TERRAIN, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.MAINHAND_RANDOM_ITEM, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.SPAWN_MOB_GROUP, EventCategory.NEUTRAL)

        addEvent(weights, events, WarpEvent.DEBUFF_POTION, EventCategory.NEGATIVE)
        addEvent(weights, events, WarpEvent.STATIC_STORM, EventCategory.NEGATIVE)
        addEvent(weights, events, WarpEvent.FOG, EventCategory.NEGATIVE)

        val hasCompound = isCompoundVItem(offhand)
        addEvent(
            weights,
            events,
            WarpEvent.TEMP_POWER,
            EventCategory.POSITIVE,
            condition = level >= 5 && hasCompound
        )
        addEvent(
            weights,
            events,
            WarpEvent.ENCHANT_RANDOM,
            EventCategory.POSITIVE,
            condition = !player.m_21205_().m_41619_()
        )
        addEvent(weights, events, WarpEvent.DURABILITY_RESTORE, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.SPAWN_ALLY, EventCategory.POSITIVE)
        addEvent(weights, events, WarpEvent.WEATHER_CHANGE, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.MOB_SCATTER, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.BLOCK_TRANSMUTE, EventCategory.NEUTRAL)
        addEvent(weights, events, WarpEvent.INVENTORY_SCRAMBLE, EventCategory.NEGATIVE)
        addEvent(weights, events, WarpEvent.HUNGER_DRAIN, EventCategory.NEGATIVE)
        addEvent(weights, events, WarpEvent.LAUNCH_UP, EventCategory.NEGATIVE)

        // From level 4 up, the event tied to the off-hand item has its weight tripled in place.
        // Example at level 5 with a positive event: 50 becomes 150, raising the total by 100. If
        // that event was filtered out, as TEMP_POWER is at level 4, indexOfFirst gives -1 and
        // nothing changes.
        val biased = getBiasedEvent(offhand, level)
        if (biased != null) {
            val index = events.indexOfFirst { it.event == biased }
            if (index >= 0) {
                val entry = events[index]
                events[index] = entry.copy(weight = entry.weight * 3)
            }
        }

        return events
    }

    /**
     * Each split sums to 100. Every level not listed, including 0, negatives and anything above 5,
     * uses 50/30/20. Each event gets its category's full value, so a category's real share also
     * depends on how many of its events are in the list.
     */
    private fun getCategoryWeights(level: Int): CategoryWeights {
        return when (level) {
            1, 2 -> CategoryWeights(positive = 40, neutral = 30, negative = 30)
            3 -> CategoryWeights(positive = 45, neutral = 30, negative = 25)
            else -> CategoryWeights(positive = 50, neutral = 30, negative = 20)
        }
    }

    /**
     * Maps the off-hand item to one event, but only from level 4 and only for a stack that fails
     * the m_41619_ test. Branches are tried top to bottom and the first match wins, so when an
     * item meets more than one test the earlier branch decides.
     */
    private fun getBiasedEvent(offhand: ItemStack, level: Int): WarpEvent? {
        if (level < 4) {
            return null
        }
        if (offhand.m_41619_()) {
            return null
        }

        val item = offhand.m_41720_()
        return when {
            item == Items.f_42590_ || isWaterBottle(offhand) -> WarpEvent.BUFF_POTION
            item == Items.f_41996_ || item == Items.f_42403_ -> WarpEvent.ENTITIES_TO_BLOCKS
            item == Items.f_42619_ || item == Items.f_42405_ -> WarpEvent.ENTITIES_TO_ANIMALS
            isSeedItem(offhand) -> WarpEvent.AGRI_TERRAIN
            item == Items.f_42447_ -> WarpEvent.AIR_TO_WATER
            // This item is matched explicitly so it yields no bias rather than falling through to
            // the later type-based tests.
            item == Items.f_42448_ -> null
            item == Items.f_42584_ -> WarpEvent.TELEPORT
            item == Items.f_41959_ -> WarpEvent.DIAMOND_ORE
            item == Items.f_42648_ -> WarpEvent.GRAVITY_FLIP
            item == Items.f_42009_ -> WarpEvent.LOOT_BURST
            item is ArmorItem -> WarpEvent.SHIELD_DOME
            item == Items.f_42499_ -> WarpEvent.BLESSED_GROUND
            item is SwordItem -> WarpEvent.STATIC_STORM
            // Only block items whose block is in ORE_BLOCKS bias toward ORE_PING.
            // revealOreLocation then searches for that same block through getOreBlockFromItem.
            item is BlockItem && ORE_BLOCKS.contains(item.m_40614_()) -> WarpEvent.ORE_PING
            isCompoundVItem(offhand) -> WarpEvent.TEMP_POWER
            item == Items.f_42500_ -> WarpEvent.SPAWN_ALLY
            item == Items.f_42048_ || item == Items.f_42049_ -> WarpEvent.BLOCK_TRANSMUTE
            item == Items.f_42402_ -> WarpEvent.LAUNCH_UP
            else -> null
        }
    }

    /**
     * The when covers every WarpEvent, so a new constant will not compile until it gets a handler
     * here and a message in getEventMessage. powerLevel is used only by transformToDiamondOre, and
     * offhand only by revealOreLocation.
     */
    private fun applyEvent(
        player: ServerPlayer,
        level: ServerLevel,
        powerLevel: Int,
        event: WarpEvent,
        offhand: ItemStack
    ) {
        when (event) {
            WarpEvent.BUFF_POTION -> applyRandomPotion(player, positive = true)
            WarpEvent.DEBUFF_POTION -> applyRandomPotion(player, positive = false)
            WarpEvent.ORE_DOUBLE -> enableOreBoost(player)
            WarpEvent.ENTITIES_TO_BLOCKS -> transformEntitiesToBlocks(player, level)
            WarpEvent.ENTITIES_TO_ANIMALS -> transformEntitiesToAnimals(player, level)
            WarpEvent.AGRI_TERRAIN -> transformToAgriculture(player, level)
            WarpEvent.AIR_TO_WATER -> fillAirWithWaterWave(player, level)
            WarpEvent.TELEPORT -> randomTeleport(player, level, 300.0)
            WarpEvent.ORE_PING -> revealOreLocation(player, level, offhand)
            WarpEvent.DIAMOND_ORE -> transformToDiamondOre(player, level, powerLevel)
            WarpEvent.GRAVITY_FLIP -> gravityFlip(player, level)
            WarpEvent.LOOT_BURST -> lootBurst(player, level)
            WarpEvent.SHIELD_DOME -> shieldDome(player, level)
            WarpEvent.BLESSED_GROUND -> blessedGround(player, level)
            WarpEvent.STATIC_STORM -> staticStorm(player, level)
            WarpEvent.FOG -> fog(player, level)
            WarpEvent.SWAP_POSITIONS -> swapEntities(player, level)
            WarpEvent.SHATTER_GLASS -> shatterGlass(player, level)
            WarpEvent.BIOME_FLICKER -> biomeFlicker(player, level)
            WarpEvent.BLOCK_RAIN -> blockRain(player, level)
            WarpEvent.TEMP_POWER -> temporaryPower(player, level)
            WarpEvent.COBBLE_TO_SMOOTH -> convertCobbleToSmoothStone(player)
            WarpEvent.MAINHAND_RANDOM_ITEM -> randomizeMainHand(player, level)
            WarpEvent.SPAWN_MOB_GROUP -> spawnMobGroup(player, level)
            WarpEvent.BLOCK_UNDER_UPGRADE -> upgradeBlockUnderPlayer(player, level)
            WarpEvent.V24_RANDOM_MOD -> giveRandomV24(player)
            WarpEvent.ENCHANT_RANDOM -> enchantRandom(player, level)
            WarpEvent.DURABILITY_RESTORE -> durabilityRestore(player)
            WarpEvent.SPAWN_ALLY -> spawnAlly(player, level)
            WarpEvent.WEATHER_CHANGE -> weatherChange(level)
            WarpEvent.MOB_SCATTER -> mobScatter(player, level)
            WarpEvent.BLOCK_TRANSMUTE -> blockTransmute(player, level)
            WarpEvent.INVENTORY_SCRAMBLE -> inventoryScramble(player)
            WarpEvent.HUNGER_DRAIN -> hungerDrain(player)
            WarpEvent.LAUNCH_UP -> launchUp(player)
        }
    }

    /**
     * Picks one of six effects uniformly and applies it at amplifier 0 for 400 ticks, which is 20
     * × 20, or 20 seconds at 20 ticks per second. The trailing false, true, true flags follow the
     * same pattern as every other effect in this class.
     */
    private fun applyRandomPotion(player: ServerPlayer, positive: Boolean) {
        val options = if (positive) {
            listOf(
                MobEffects.f_19600_,
                MobEffects.f_19596_,
                MobEffects.f_19606_,
                MobEffects.f_19605_,
                MobEffects.f_19607_,
                MobEffects.f_19621_
            )
        } else {
            listOf(
                MobEffects.f_19597_,
                MobEffects.f_19613_,
                MobEffects.f_19610_,
                MobEffects.f_19614_,
                MobEffects.f_19590_,
                MobEffects.f_19604_
            )
        }
        val effect = options.random()
        player.m_7292_(MobEffectInstance(effect, 20 * 20, 0, false, true, true))
    }

    /**
     * Stores an expiry 60000 ms after the current wall-clock time under ORE_BOOST_KEY; this class
     * only writes the key. Any reader must compare it with System.currentTimeMillis, since the
     * value is wall-clock milliseconds and not game ticks. The data is fetched, changed and then
     * written back with setCompoundVData.
     */
    private fun enableOreBoost(player: ServerPlayer) {
        val data = CompoundVData.getCompoundVData(player)
        data.powerData.m_128356_(ORE_BOOST_KEY, System.currentTimeMillis() + 60_000L)
        CompoundVData.setCompoundVData(player, data)
        player.m_213846_(Component.m_237113_("Reality Warp: Ore drops doubled (60s)."))
    }

    /**
     * Each non-boss mob whose position holds air is replaced by one of three random blocks and
     * then removed with m_146870_. A mob whose position is not air is left untouched. If any mob
     * was found, primed TNT owned by the caster spawns at a random target's position. That target
     * may be a block just placed or a mob that was skipped.
     */
    private fun transformEntitiesToBlocks(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyMobs(player, level)
        val blocks = listOf(
            Blocks.f_50133_,
            Blocks.f_50145_,
            Blocks.f_49991_
        )
        targets.forEach { entity ->
            val pos = entity.m_20183_()
            if (level.m_8055_(pos).m_60795_()) {
                val choice = blocks.random()
                when (choice) {
                    Blocks.f_49991_ -> level.m_7731_(pos, Blocks.f_49991_.m_49966_(), 3)
                    else -> level.m_7731_(pos, choice.m_49966_(), 3)
                }
                entity.m_146870_()
            }
        }
        // Uses the targets list from before the loop, so the position can belong to a mob that is
        // already removed.
        if (targets.isNotEmpty()) {
            val tntPos = targets.random().m_20183_()
            val tnt = PrimedTnt(
                level,
                tntPos.m_123341_() + 0.5,
                tntPos.m_123342_().toDouble(),
                tntPos.m_123343_() + 0.5,
                player
            )
            level.m_7967_(tnt)
        }
    }

    /**
     * Each nearby non-boss mob is swapped for a new animal of one of three random types. The
     * animal is placed at the old position with the old entity's two angle values, and then the
     * old entity is removed. If m_20615_ gives null, return@forEach skips to the next mob and
     * keeps the current one.
     */
    private fun transformEntitiesToAnimals(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyMobs(player, level)
        targets.forEach { entity ->
            val pos = entity.m_20182_()
            val types = listOf(
                EntityType.f_20557_,
                EntityType.f_20520_,
                EntityType.f_20517_
            )
            val entityType = types.random()
            val newEntity = entityType.m_20615_(level) as Animal? ?: return@forEach
            newEntity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_())
            level.m_7967_(newEntity)
            entity.m_146870_()
        }
    }

    /**
     * In the 13 × 13 × 13 cube around the caster, each block matching either of two ground types
     * becomes Blocks.f_50093_. If the space above is then air, one of four crop blocks is planted
     * there in its default state.
     */
    private fun transformToAgriculture(player: ServerPlayer, level: ServerLevel) {
        val radius = EFFECT_RADIUS
        val basePos = player.m_20183_()
        val seeds = listOf(
            Blocks.f_50092_,
            Blocks.f_50249_,
            Blocks.f_50250_,
            Blocks.f_50444_
        )
        forEachBlock(basePos, radius) { pos ->
            val state = level.m_8055_(pos)
            if (state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50440_)) {
                level.m_7731_(pos, Blocks.f_50093_.m_49966_(), 3)
                val above = pos.m_7494_()
                if (level.m_8055_(above).m_60795_()) {
                    val crop = seeds.random()
                    level.m_7731_(above, crop.m_49966_(), 3)
                }
            }
        }
    }

    /**
     * Fills every air block in the cube around the caster, then schedules an undo 20 ticks later.
     */
    private fun fillAirWithWaterWave(player: ServerPlayer, level: ServerLevel) {
        val basePos = player.m_20183_()
        val placed = mutableListOf<BlockPos>()
        forEachBlock(basePos, EFFECT_RADIUS) { pos ->
            if (level.m_8055_(pos).m_60795_()) {
                level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3)
                placed.add(pos.m_7949_())
            }
        }
        // The undo resets only positions that still hold the placed block, so blocks changed by
        // anything else during those 20 ticks are kept.
        SchedulerExtensions.scheduleTaskInTicks(level, 20) {
            placed.forEach { pos ->
                if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
                }
            }
        }
    }

    /**
     * Makes up to 20 tries. Each offsets x and z by (r × 2 − 1) × radius while keeping y, which
     * for r in [0, 1) spans [−radius, radius). With radius 300 a try can land up to 300 blocks
     * away on each axis. The first spot findSafeTeleport accepts moves the player and zeroes
     * f_19789_. If none is accepted, the player stays put.
     */
    private fun randomTeleport(player: ServerPlayer, level: ServerLevel, radius: Double) {
        val origin = player.m_20182_()
        val random = level.f_46441_
        repeat(20) {
            val dx = (random.m_188500_() * 2 - 1) * radius
            val dz = (random.m_188500_() * 2 - 1) * radius
            val target = Vec3(origin.f_82479_ + dx, origin.f_82480_, origin.f_82481_ + dz)
            val safe = findSafeTeleport(level, target)
            if (safe != null) {
                player.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_)
                player.f_19789_ = 0.0f
                return
            }
        }
    }

    /**
     * Scans a radius-24 cube, 49 × 49 × 49 = 117649 positions, for the ore matching the off-hand
     * item. If the off-hand is not an ORE_BLOCKS block item, it scans for Blocks.f_50089_ instead.
     * The closest match by m_123331_ wins, with ties going to the first one found in x, y, z loop
     * order. Its coordinates are then sent to the player.
     */
    private fun revealOreLocation(player: ServerPlayer, level: ServerLevel, offhand: ItemStack) {
        val oreBlock = getOreBlockFromItem(offhand) ?: Blocks.f_50089_
        val origin = player.m_20183_()
        val radius = 24
        var best: BlockPos? = null
        var bestDist = Double.MAX_VALUE
        forEachBlock(origin, radius) { pos ->
            if (level.m_8055_(pos).m_60713_(oreBlock)) {
                val dist = pos.m_123331_(origin)
                if (dist < bestDist) {
                    bestDist = dist
                    best = pos
                }
            }
        }
        // best is a var captured by the lambda, so Kotlin cannot smart-cast it. Copying it into a
        // val lets the null check narrow the type.
        val loc = best
        if (loc != null) {
            player.m_213846_(
                Component.m_237113_("Ore located at ${loc.m_123341_()}, ${loc.m_123342_()}, ${loc.m_123343_()}.")
            )
        } else {
            player.m_213846_(Component.m_237113_("No matching ore found nearby."))
        }
    }

    /**
     * Gathers every block in the cube matching either of two stone types, shuffles them and
     * converts the first count into Blocks.f_50089_. count is the power level clamped to 1..5, so
     * level 3 converts up to 3 blocks. If only 2 matches exist, only 2 change.
     */
    private fun transformToDiamondOre(player: ServerPlayer, level: ServerLevel, powerLevel: Int) {
        val basePos = player.m_20183_()
        val count = powerLevel.coerceIn(1, 5)
        val stonePositions = mutableListOf<BlockPos>()
        forEachBlock(basePos, EFFECT_RADIUS) { pos ->
            val state = level.m_8055_(pos)
            if (state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_)) {
                stonePositions.add(pos)
            }
        }
        stonePositions.shuffled().take(count).forEach { pos ->
            level.m_7731_(pos, Blocks.f_50089_.m_49966_(), 3)
        }
    }

    /**
     * Gives each living player in the area two effects for 200 ticks, the second at amplifier 1.
     * The box is centred on the caster, so the caster is normally among the targets.
     */
    private fun gravityFlip(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyPlayers(player, level)
        targets.forEach { target ->
            target.m_7292_(MobEffectInstance(MobEffects.f_19591_, 10 * 20, 0, false, true, true))
            target.m_7292_(MobEffectInstance(MobEffects.f_19603_, 10 * 20, 1, false, true, true))
        }
    }

    /**
     * Each living non-boss mob in the area gets one stack of a random item from six, passed to
     * m_19983_. Each mob draws separately, so items can repeat.
     */
    private fun lootBurst(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyMobs(player, level)
        val loot = listOf(
            Items.f_42413_,
            Items.f_42749_,
            Items.f_42587_,
            Items.f_42451_,
            Items.f_42534_,
            Items.f_42616_
        )
        targets.forEach { entity ->
            val stack = ItemStack(loot.random())
            entity.m_19983_(stack)
        }
    }

    /**
     * Walks each slot of f_35974_ and swaps any stack that m_150930_ matches with Items.f_42594_.
     * The replacement is a new stack of Blocks.f_50470_'s item with the same count, so nothing but
     * the count carries over. Other inventory lists are not touched.
     */
    private fun convertCobbleToSmoothStone(player: ServerPlayer) {
        val inv = player.m_150109_()
        for (i in 0 until inv.f_35974_.size) {
            val stack = inv.f_35974_[i]
            if (stack.m_150930_(Items.f_42594_)) {
                inv.f_35974_[i] = ItemStack(Blocks.f_50470_.m_5456_(), stack.m_41613_())
            }
        }
    }

    /**
     * Does nothing for an empty held stack. Otherwise it draws registry entries up to 20 times
     * until one is neither null nor Items.f_41852_, then puts it in the main hand with the old
     * count, at least 1. If all 20 draws fail, the stack stays as it was.
     */
    private fun randomizeMainHand(player: ServerPlayer, level: ServerLevel) {
        val stack = player.m_21205_()
        if (stack.m_41619_()) {
            return
        }
        val random = level.f_46441_
        var attempts = 0
        var newItem: Item? = null
        while (attempts < 20 && (newItem == null || newItem == Items.f_41852_)) {
            newItem = BuiltInRegistries.f_257033_.m_213642_(random).orElse(null)?.m_203334_()
            attempts++
        }
        if (newItem == null || newItem == Items.f_41852_) {
            return
        }
        val newStack = ItemStack(newItem, stack.m_41613_().coerceAtLeast(1))
        player.m_21008_(InteractionHand.MAIN_HAND, newStack)
    }

    /**
     * The type is drawn once, so all five spawns share it. Each spawn sits one block above a
     * random x/z offset from the caster's block, centred on that block and facing with the
     * caster's angles.
     */
    private fun spawnMobGroup(player: ServerPlayer, level: ServerLevel) {
        val types = listOf(
            EntityType.f_20501_,
            EntityType.f_20524_,
            EntityType.f_20558_,
            EntityType.f_20479_,
            EntityType.f_20458_,
            EntityType.f_20510_,
            EntityType.f_20557_,
            EntityType.f_20520_,
            EntityType.f_20517_
        )
        val type = types.random()
        val base = player.m_20183_()
        repeat(5) {
            val dx = level.f_46441_.m_216339_(-2, 3)
            val dz = level.f_46441_.m_216339_(-2, 3)
            val pos = base.m_7918_(dx, 0, dz).m_7494_()
            // A null from m_20615_ skips only this spawn, so fewer than five mobs can appear.
            val mob = type.m_20615_(level) as PathfinderMob? ?: return@repeat
            mob.m_7678_(
                pos.m_123341_() + 0.5,
                pos.m_123342_().toDouble(),
                pos.m_123343_() + 0.5,
                player.m_146908_(),
                player.m_146909_()
            )
            level.m_7967_(mob)
        }
    }

    /**
     * Overwrites the block directly below the caster's block position with one of four blocks,
     * whatever was there, air included.
     */
    private fun upgradeBlockUnderPlayer(player: ServerPlayer, level: ServerLevel) {
        val pos = player.m_20183_().m_7495_()
        val blocks = listOf(
            Blocks.f_50075_,
            Blocks.f_50074_,
            Blocks.f_50090_,
            Blocks.f_50268_
        )
        val block = blocks.random()
        level.m_7731_(pos, block.m_49966_(), 3)
    }

    /**
     * Needs a power from PowerRegistry.getRandomPower; on null nothing is granted. The stack is
     * set up as a V24 serum with the type's base success chance and its default duration, or 60
     * seconds when that default is null. It also gets the drawn power as its forced power and a
     * modulation chance of 1.0.
     */
    private fun giveRandomV24(player: ServerPlayer) {
        val power = PowerRegistry.getRandomPower() ?: return
        val stack = ItemStack(ModItems.V24.get())
        CompoundVSerumUtil.setType(stack, CompoundVSerumType.V24)
        CompoundVSerumUtil.setSuccessChance(stack, CompoundVSerumType.V24.baseSuccessChance)
        CompoundVSerumUtil.setDurationSeconds(
            stack,
            CompoundVSerumType.V24.defaultDurationSeconds ?: 60
        )
        CompoundVSerumUtil.setForcedPower(stack, power.id)
        CompoundVSerumUtil.setModulationChance(stack, 1.0f)
        // When m_36356_ returns false, the same stack is passed to m_36176_ instead.
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false)
        }
    }

    /**
     * Gives one effect at amplifier 0 for 200 ticks to each living player in the area, the caster
     * included.
     */
    private fun shieldDome(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyPlayers(player, level)
        targets.forEach { target ->
            target.m_7292_(MobEffectInstance(MobEffects.f_19606_, 10 * 20, 0, false, true, true))
        }
    }

    /**
     * For each position in the cube, a BonemealableBlock is grown once through m_214148_ when both
     * m_7370_ and m_214167_ allow it.
     */
    private fun blessedGround(player: ServerPlayer, level: ServerLevel) {
        val basePos = player.m_20183_()
        forEachBlock(basePos, EFFECT_RADIUS) { pos ->
            val state = level.m_8055_(pos)
            val block = state.m_60734_()
            if (block is BonemealableBlock) {
                if (block.m_7370_(level, pos, state, level.f_46443_) &&
                    block.m_214167_(level, level.f_46441_, pos, state)
                ) {
                    block.m_214148_(level, level.f_46441_, pos, state)
                }
            }
            // Crop and stem blocks also get an m_213898_ call on a coin flip from m_188499_, using
            // the state read before any growth at this position.
            if ((block is CropBlock || block is StemBlock) && level.f_46441_.m_188499_()) {
                block.m_213898_(state, level, pos, level.f_46441_)
            }
        }
    }

    /**
     * Spawns five lightning bolts. Each sits at a random x/z offset one block above the caster's
     * y, centred on the block, and m_20879_ is given the caster. A null from m_20615_ skips only
     * that bolt.
     */
    private fun staticStorm(player: ServerPlayer, level: ServerLevel) {
        val random = level.f_46441_
        repeat(5) {
            val dx = random.m_216339_(-6, 7)
            val dz = random.m_216339_(-6, 7)
            val pos = player.m_20183_().m_7918_(dx, 0, dz).m_7494_()
            val lightning = EntityType.f_20465_.m_20615_(level) as LightningBolt? ?: return@repeat
            lightning.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5)
            lightning.m_20879_(player)
            level.m_7967_(lightning)
        }
    }

    /**
     * Unlike the mob helpers, this hits every living entity in the area with two effects for 200
     * ticks each. That includes the caster, other players and the types isBoss excludes elsewhere.
     */
    private fun fog(player: ServerPlayer, level: ServerLevel) {
        val area = getArea(player)
        val entities = level.m_6443_(LivingEntity::class.java, area) { it.m_6084_() }
        entities.forEach { entity ->
            entity.m_7292_(MobEffectInstance(MobEffects.f_19610_, 10 * 20, 0, false, true, true))
            entity.m_7292_(MobEffectInstance(MobEffects.f_19597_, 10 * 20, 0, false, true, true))
        }
    }

    /**
     * Needs at least two living entities besides the caster.
     */
    private fun swapEntities(player: ServerPlayer, level: ServerLevel) {
        val area = getArea(player)
        val entities = level.m_6443_(LivingEntity::class.java, area) { it.m_6084_() && it != player }
        if (entities.size < 2) {
            return
        }
        val first = entities.random()
        var second = entities.random()
        // The two random picks can be the same entity; the first other entity in the list then
        // becomes the second.
        if (first == second) {
            second = entities.firstOrNull { it != first } ?: return
        }
        // Both positions are read before either move, so each entity lands on the other's old
        // spot.
        val posA = first.m_20182_()
        val posB = second.m_20182_()
        first.m_6021_(posB.f_82479_, posB.f_82480_, posB.f_82481_)
        second.m_6021_(posA.f_82479_, posA.f_82480_, posA.f_82481_)
    }

    /**
     * Passes each position in the cube whose block is in GLASS_BLOCKS or GLASS_PANES to m_46961_
     * with true as the second argument.
     */
    private fun shatterGlass(player: ServerPlayer, level: ServerLevel) {
        val basePos = player.m_20183_()
        forEachBlock(basePos, EFFECT_RADIUS) { pos ->
            val state = level.m_8055_(pos)
            if (GLASS_BLOCKS.contains(state.m_60734_()) || GLASS_PANES.contains(state.m_60734_())) {
                level.m_46961_(pos, true)
            }
        }
    }

    /**
     * Gives each player in the area one effect for 140 ticks, 7 seconds. It also plays one sound
     * at the caster's position in the AMBIENT category with volume 1.0 and pitch 0.8.
     */
    private fun biomeFlicker(player: ServerPlayer, level: ServerLevel) {
        val targets = getNearbyPlayers(player, level)
        targets.forEach { target ->
            target.m_7292_(MobEffectInstance(MobEffects.f_19604_, 7 * 20, 0, false, true, true))
        }
        level.m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            SoundEvents.f_11689_.m_203334_(),
            SoundSource.AMBIENT,
            1.0f,
            0.8f
        )
    }

    /**
     * Makes 12 + m_188503_(8) attempts. Each picks a random x/z offset at 8 + m_188503_(6) blocks
     * above the caster and drops one of three blocks there through m_201971_. Spots that are not
     * air are skipped, not retried, so fewer blocks may fall. f_31943_ is set to true on each
     * falling block.
     */
    private fun blockRain(player: ServerPlayer, level: ServerLevel) {
        val random = level.f_46441_
        val blocks = listOf(
            Blocks.f_49992_,
            Blocks.f_49994_,
            Blocks.f_50322_
        )
        val i = 12 + random.m_188503_(8)
        repeat(i) {
            val dx = random.m_216339_(-6, 7)
            val dz = random.m_216339_(-6, 7)
            val pos = player.m_20183_().m_7918_(dx, 8 + random.m_188503_(6), dz)
            if (!level.m_8055_(pos).m_60795_()) {
                return@repeat
            }
            val block = blocks.random()
            val falling = FallingBlockEntity.m_201971_(level, pos, block.m_49966_())
            falling.f_31943_ = true
        }
    }

    /**
     * Grants a random other power at level 1 for 5 minutes.
     */
    private fun temporaryPower(player: ServerPlayer, level: ServerLevel) {
        val power = PowerRegistry.getRandomPowerExcludingIDs(listOf(id)) ?: return
        val data = CompoundVData.getCompoundVData(player)
        val durationSeconds = 5 * 60
        val chosenLevel = 1
        // The old power, level, XP and the m_6426_ result of powerData are saved only when no
        // temporary power is active. A second warp during a temporary power therefore keeps the
        // original snapshot instead of saving the temporary one.
        if (data.temporaryPower == null) {
            data.temporaryPreviousPower = data.assignedPower
            data.temporaryPreviousLevel = data.powerLevel
            data.temporaryPreviousXP = data.powerXP
            data.temporaryPreviousPowerData = data.powerData.m_6426_()
        }
        data.temporaryPower = power.id
        // Expiry is measured in game ticks from m_46467_: 300 seconds × 20 = 6000 ticks ahead.
        data.temporaryPowerExpiresAt = player.m_9236_().m_46467_() + (durationSeconds * 20L)
        data.powerData.m_128359_("_temporary_label", "Reality Warp")
        CompoundVData.setCompoundVData(player, data)
        // Runs after the snapshot and label are stored with setCompoundVData. The label is written
        // after the snapshot is taken, so the saved powerData does not contain it.
        CompoundVData.assignPower(player, power.id, chosenLevel)
    }

    /**
     * Keeps the registry enchantments whose m_6081_ accepts the held stack, then applies two
     * random picks, each at 1 + m_188503_(m_6586_()). An empty stack or no applicable enchantment
     * ends the call with no change.
     */
    private fun enchantRandom(player: ServerPlayer, level: ServerLevel) {
        val stack = player.m_21205_()
        if (stack.m_41619_()) {
            return
        }
        val enchantments = BuiltInRegistries.f_256876_
        val enchants = enchantments.filter { it.m_6081_(stack) }
        if (enchants.isEmpty()) {
            return
        }
        // The two picks can be the same enchantment, in which case m_41663_ gets it twice.
        repeat(2) {
            val ench = enchants.random()
            stack.m_41663_(ench, level.f_46441_.m_188503_(ench.m_6586_()) + 1)
        }
    }

    /**
     * For each stack in f_35974_ and f_35975_ that is not empty, passes m_41763_ and has a
     * positive m_41773_ value, that value is halved and truncated. For example, 101 becomes 50 and
     * 1 becomes 0.
     */
    private fun durabilityRestore(player: ServerPlayer) {
        val restore: (ItemStack) -> Unit = { stack ->
            if (!stack.m_41619_() && stack.m_41763_() && stack.m_41773_() > 0) {
                stack.m_41721_((stack.m_41773_() * 0.5).toInt())
            }
        }
        player.m_150109_().f_35974_.forEach(restore)
        player.m_150109_().f_35975_.forEach(restore)
    }

    /**
     * Spawns one wolf one block over on x and z from the caster, with the caster's m_146908_ angle
     * and 0 for the other. m_21828_ gets the caster and m_21839_ gets false before the wolf is
     * added to the level.
     */
    private fun spawnAlly(player: ServerPlayer, level: ServerLevel) {
        val pos = player.m_20183_()
        val wolf = EntityType.f_20499_.m_20615_(level) as Wolf? ?: return
        wolf.m_7678_(
            pos.m_123341_() + 1.0,
            pos.m_123342_().toDouble(),
            pos.m_123343_() + 1.0,
            player.m_146908_(),
            0.0f
        )
        wolf.m_21828_(player)
        wolf.m_21839_(false)
        level.m_7967_(wolf)
    }

    /**
     * Picks one of three outcomes with equal odds from m_188503_(3): both flags false, the first
     * true and second false, or both true. Nothing happens unless the level data is a
     * ServerLevelData.
     */
    private fun weatherChange(level: ServerLevel) {
        val serverData = level.m_6106_() as? ServerLevelData ?: return
        when (level.f_46441_.m_188503_(3)) {
            0 -> {
                serverData.m_5565_(false)
                serverData.m_5557_(false)
            }
            1 -> {
                serverData.m_5565_(true)
                serverData.m_5557_(false)
            }
            else -> {
                serverData.m_5565_(true)
                serverData.m_5557_(true)
            }
        }
    }

    /**
     * Replaces each nearby mob's motion outright. Each of x and z becomes (r − 0.5) × 2.5, so
     * [−1.25, 1.25) for r in [0, 1), and y becomes 1.2. f_19812_ is then set to true.
     */
    private fun mobScatter(player: ServerPlayer, level: ServerLevel) {
        val random = level.f_46441_
        getNearbyMobs(player, level).forEach { mob ->
            val dx = (random.m_188500_() - 0.5) * 2.5
            val dz = (random.m_188500_() - 0.5) * 2.5
            mob.m_20334_(dx, 1.2, dz)
            mob.f_19812_ = true
        }
    }

    /**
     * One pair is drawn per activation. Every block of its first kind in the cube becomes the
     * default state of its second kind.
     */
    private fun blockTransmute(player: ServerPlayer, level: ServerLevel) {
        val pairs = listOf(
            Blocks.f_50069_ to Blocks.f_50134_,
            Blocks.f_50440_ to Blocks.f_50195_,
            Blocks.f_49992_ to Blocks.f_50135_,
            Blocks.f_50493_ to Blocks.f_50599_,
            Blocks.f_49994_ to Blocks.f_50450_
        )
        val (from, to) = pairs.random()
        val pos = player.m_20183_()
        forEachBlock(pos, EFFECT_RADIUS) { blockPos ->
            if (level.m_8055_(blockPos).m_60713_(from)) {
                level.m_7731_(blockPos, to.m_49966_(), 3)
            }
        }
    }

    /**
     * Takes copies of each non-empty stack in f_35974_, shuffles them and writes them back into
     * the same slots. Empty slots stay empty and counts are kept, but a shuffle can leave some or
     * all stacks where they were. Fewer than two non-empty slots leaves nothing to shuffle.
     */
    private fun inventoryScramble(player: ServerPlayer) {
        val items = player.m_150109_().f_35974_
        val nonEmpty = items.indices.filter { !items[it].m_41619_() }
        if (nonEmpty.size < 2) {
            return
        }
        val stacks = nonEmpty.map { items[it].m_41777_() }.shuffled()
        nonEmpty.forEachIndexed { index, slot -> items[slot] = stacks[index] }
    }

    /**
     * Skips players whose m_150110_ flag f_35937_ is set. Otherwise it lowers the m_36324_ value
     * by 8, floored at 0: 20 becomes 12 and 5 becomes 0.
     */
    private fun hungerDrain(player: ServerPlayer) {
        if (player.m_150110_().f_35937_) {
            return
        }
        player.m_36324_().m_38705_((player.m_36324_().m_38702_() - 8).coerceAtLeast(0))
    }

    /**
     * Keeps the current x and z motion and sets y to 1.8, then adds one effect for 300 ticks, 15
     * seconds.
     */
    private fun launchUp(player: ServerPlayer) {
        player.m_20334_(player.m_20184_().f_82479_, 1.8, player.m_20184_().f_82481_)
        player.f_19812_ = true
        player.m_7292_(MobEffectInstance(MobEffects.f_19591_, 5 * 60, 0, false, true, true))
    }

    /**
     * Living Mob instances in the area, minus the three types isBoss lists. A ServerPlayer is not
     * a Mob, so the caster never appears here.
     */
    private fun getNearbyMobs(player: ServerPlayer, level: ServerLevel): List<Mob> {
        val area = getArea(player)
        return level.m_6443_(Mob::class.java, area) { it.m_6084_() && !isBoss(it) }
    }

    private fun getNearbyPlayers(player: ServerPlayer, level: ServerLevel): List<ServerPlayer> {
        val area = getArea(player)
        return level.m_6443_(ServerPlayer::class.java, area) { it.m_6084_() }
    }

    /**
     * A box from AABB.m_165882_ centred on the caster's position with 12.0 for each axis. Every
     * area-based event shares it, so changing it resizes them all.
     */
    private fun getArea(player: ServerPlayer): AABB {
        return AABB.m_165882_(player.m_20182_(), 12.0, 12.0, 12.0)
    }

    /**
     * A cumulative weight draw: a roll in [0, total) selects the first entry whose running sum
     * exceeds it. Example with weights 40, 30, 30: roll 39 gives the first, 40 to 69 the second
     * and 70 to 99 the third. The floor of 1 keeps Random.nextInt valid when the total is 0 or
     * less. The fallback returns the first entry if no running sum passes the roll.
     */
    private fun pickEvent(events: List<WeightedEvent>): WarpEvent {
        val total = events.sumOf { it.weight }
        val roll = Random.nextInt(total.coerceAtLeast(1))
        var acc = 0
        events.forEach { entry ->
            acc += entry.weight
            if (roll < acc) {
                return entry.event
            }
        }
        return events.first().event
    }

    /**
     * Three entity types that getNearbyMobs filters out, so no mob-targeting event touches them.
     */
    private fun isBoss(entity: LivingEntity): Boolean {
        return entity.m_6095_() == EntityType.f_20565_ ||
            entity.m_6095_() == EntityType.f_20496_ ||
            entity.m_6095_() == EntityType.f_20563_
    }

    private fun isSeedItem(stack: ItemStack): Boolean {
        return SEED_ITEMS.contains(stack.m_41720_())
    }

    private fun isWaterBottle(stack: ItemStack): Boolean {
        return stack.m_41720_() == Items.f_42589_ &&
            PotionUtils.m_43579_(stack) == Potions.f_43599_
    }

    /**
     * True when the stack matches any of six mod items. It decides TEMP_POWER eligibility and that
     * bias branch.
     */
    private fun isCompoundVItem(stack: ItemStack): Boolean {
        return stack.m_150930_(ModItems.COMPOUND_V.get()) ||
            stack.m_150930_(ModItems.V24.get()) ||
            stack.m_150930_(ModItems.V_ONE.get()) ||
            stack.m_150930_(ModItems.COMPOUND_VIAL.get()) ||
            stack.m_150930_(ModItems.COMPOUND_V24.get()) ||
            stack.m_150930_(ModItems.COMPOUND_V_ONE.get())
    }

    /**
     * Returns the block of a block item only when ORE_BLOCKS contains it, otherwise null.
     */
    private fun getOreBlockFromItem(stack: ItemStack): Block? {
        val item = stack.m_41720_() as? BlockItem ?: return null
        val block = item.m_40614_()
        return if (ORE_BLOCKS.contains(block)) block else null
    }

    /**
     * Starts at the target's block y clamped to [minY, maxY] and scans down through offsets 0..16.
     * It accepts the first spot where the block below passes m_280296_ and the spot and the one
     * above are both air. Example: start y 70 checks 70 down to 54. Near the floor, the clamp at
     * minY makes the last tries recheck the same y. The result is centred on the block's x and z.
     */
    private fun findSafeTeleport(level: Level, target: Vec3): Vec3? {
        val basePos = BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_)
        val minY = level.m_141937_()
        val maxY = level.m_151558_() - 2
        val startY = basePos.m_123342_().coerceIn(minY, maxY)
        val attempts = 17
        repeat(attempts) { offset ->
            val y = (startY - offset).coerceAtLeast(minY)
            val pos = BlockPos(basePos.m_123341_(), y, basePos.m_123343_())
            val below = pos.m_7495_()
            if (level.m_8055_(below).m_280296_() &&
                level.m_8055_(pos).m_60795_() &&
                level.m_8055_(pos.m_7494_()).m_60795_()
            ) {
                return Vec3(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5)
            }
        }
        return null
    }

    /**
     * Visits every offset from −radius to radius on each axis, nested x, y, z. Each offset is at
     * most radius in size, so the sum test never exceeds radius × 3 and the whole cube is visited.
     * Radius 6 gives 13 × 13 × 13 = 2197 calls, and radius 24 gives 117649.
     */
    private fun forEachBlock(center: BlockPos, radius: Int, action: (BlockPos) -> Unit) {
        for (x in -radius..radius) {
            for (y in -radius..radius) {
                for (z in -radius..radius) {
                    val pos = center.m_7918_(x, y, z)
                    if (abs(x) + abs(y) + abs(z) <= radius * 3) {
                        action(pos)
                    }
                }
            }
        }
    }

    /**
     * The when covers every WarpEvent; executeActivation puts the result after "Reality Warp: ".
     */
    private fun getEventMessage(event: WarpEvent): String {
        return when (event) {
            WarpEvent.BUFF_POTION -> "You feel empowered."
            WarpEvent.DEBUFF_POTION -> "A strange weakness hits you."
            WarpEvent.ORE_DOUBLE -> "Ore drops doubled for 60s."
            WarpEvent.ENTITIES_TO_BLOCKS -> "Nearby entities turned into blocks."
            WarpEvent.ENTITIES_TO_ANIMALS -> "Nearby entities transformed into animals."
            WarpEvent.AGRI_TERRAIN -> "The ground blooms with crops."
            WarpEvent.AIR_TO_WATER -> "A wave crashes through the air."
            WarpEvent.TELEPORT -> "Reality blinks and you move."
            WarpEvent.ORE_PING -> "An ore signature appears nearby."
            WarpEvent.DIAMOND_ORE -> "Diamond ore erupts nearby."
            WarpEvent.GRAVITY_FLIP -> "Gravity twists around you."
            WarpEvent.LOOT_BURST -> "Nearby mobs drop extra loot."
            WarpEvent.SHIELD_DOME -> "A protective field forms."
            WarpEvent.BLESSED_GROUND -> "The soil surges with life."
            WarpEvent.STATIC_STORM -> "Static storms crackle nearby."
            WarpEvent.FOG -> "A disorienting fog spreads."
            WarpEvent.SWAP_POSITIONS -> "Entities are swapped."
            WarpEvent.SHATTER_GLASS -> "Glass shatters around you."
            WarpEvent.BIOME_FLICKER -> "The air shimmers oddly."
            WarpEvent.BLOCK_RAIN -> "Blocks rain from above."
            WarpEvent.TEMP_POWER -> "A temporary power awakens."
            WarpEvent.COBBLE_TO_SMOOTH -> "Cobblestone in your inventory shifts."
            WarpEvent.MAINHAND_RANDOM_ITEM -> "Your held item changes shape."
            WarpEvent.SPAWN_MOB_GROUP -> "A strange group appears nearby."
            WarpEvent.BLOCK_UNDER_UPGRADE -> "The ground transforms beneath you."
            WarpEvent.V24_RANDOM_MOD -> "A modulated V24 syringe appears."
            WarpEvent.ENCHANT_RANDOM -> "Your item gains a new enchantment."
            WarpEvent.DURABILITY_RESTORE -> "Your items mend themselves."
            WarpEvent.SPAWN_ALLY -> "An ally materializes beside you."
            WarpEvent.WEATHER_CHANGE -> "The sky shifts."
            WarpEvent.MOB_SCATTER -> "Nearby mobs are hurled through the air."
            WarpEvent.BLOCK_TRANSMUTE -> "The terrain mutates."
            WarpEvent.INVENTORY_SCRAMBLE -> "Your inventory rearranges itself."
            WarpEvent.HUNGER_DRAIN -> "Reality drains your energy."
            WarpEvent.LAUNCH_UP -> "The ground rejects you."
        }
    }

    /**
     * When condition is false nothing is added, so that event can neither be rolled nor biased.
     * The weight is the category base plus extraWeight. No call here passes extraWeight, so every
     * entry starts at its category base.
     */
    private fun addEvent(
        weights: CategoryWeights,
        events: MutableList<WeightedEvent>,
        event: WarpEvent,
        category: EventCategory,
        extraWeight: Int = 0,
        condition: Boolean = true
    ) {
        if (!condition) {
            return
        }
        val base = when (category) {
            EventCategory.POSITIVE -> weights.positive
            EventCategory.NEUTRAL -> weights.neutral
            EventCategory.NEGATIVE -> weights.negative
        }
        events.add(WeightedEvent(event, base + extraWeight))
    }

    /**
     * Per-category base weights. Each event in a category receives the whole value, not a share of
     * it.
     */
    private data class CategoryWeights(val positive: Int, val neutral: Int, val negative: Int)

    /**
     * Immutable, so the bias step replaces an entry with copy instead of changing it.
     */
    private data class WeightedEvent(val event: WarpEvent, val weight: Int)

    private enum class EventCategory {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }

    /**
     * The order of constants does not affect selection; the order of addEvent calls in buildEvents
     * does.
     */
    private enum class WarpEvent {
        BUFF_POTION,
        DEBUFF_POTION,
        ORE_DOUBLE,
        ENTITIES_TO_BLOCKS,
        ENTITIES_TO_ANIMALS,
        AGRI_TERRAIN,
        AIR_TO_WATER,
        TELEPORT,
        ORE_PING,
        DIAMOND_ORE,
        GRAVITY_FLIP,
        LOOT_BURST,
        SHIELD_DOME,
        BLESSED_GROUND,
        STATIC_STORM,
        FOG,
        SWAP_POSITIONS,
        SHATTER_GLASS,
        BIOME_FLICKER,
        BLOCK_RAIN,
        TEMP_POWER,
        COBBLE_TO_SMOOTH,
        MAINHAND_RANDOM_ITEM,
        SPAWN_MOB_GROUP,
        BLOCK_UNDER_UPGRADE,
        V24_RANDOM_MOD,
        ENCHANT_RANDOM,
        DURABILITY_RESTORE,
        SPAWN_ALLY,
        WEATHER_CHANGE,
        MOB_SCATTER,
        BLOCK_TRANSMUTE,
        INVENTORY_SCRAMBLE,
        HUNGER_DRAIN,
        LAUNCH_UP
    }

    companion object {
        /**
         * powerData key that enableOreBoost writes, holding a wall-clock expiry in milliseconds.
         */
        private const val ORE_BOOST_KEY = "reality_warp_ore_boost_end"
        /**
         * Reach of the block-scanning events: 6 means a 13-block-wide cube around the caster.
         */
        private const val EFFECT_RADIUS = 6

        private val SEED_ITEMS = setOf(
            Items.f_42404_,
            Items.f_42733_,
            Items.f_42577_,
            Items.f_42578_
        )

        /**
         * Public, unlike the other sets; getBiasedEvent and getOreBlockFromItem both check
         * membership here.
         */
        val ORE_BLOCKS = setOf(
            Blocks.f_49997_,
            Blocks.f_49996_,
            Blocks.f_49995_,
            Blocks.f_50089_,
            Blocks.f_50264_,
            Blocks.f_50173_,
            Blocks.f_50059_,
            Blocks.f_152505_,
            Blocks.f_49998_,
            Blocks.f_50331_,
            Blocks.f_152469_,
            Blocks.f_152468_,
            Blocks.f_152467_,
            Blocks.f_152474_,
            Blocks.f_152479_,
            Blocks.f_152473_,
            Blocks.f_152472_,
            Blocks.f_152506_
        )

        private val GLASS_BLOCKS = setOf(
            Blocks.f_50058_,
            Blocks.f_152498_,
            Blocks.f_50147_,
            Blocks.f_50148_,
            Blocks.f_50202_,
            Blocks.f_50203_,
            Blocks.f_50204_,
            Blocks.f_50205_,
            Blocks.f_50206_,
            Blocks.f_50207_,
            Blocks.f_50208_,
            Blocks.f_50209_,
            Blocks.f_50210_,
            Blocks.f_50211_,
            Blocks.f_50212_,
            Blocks.f_50213_,
            Blocks.f_50214_,
            Blocks.f_50215_
        )

        private val GLASS_PANES = setOf(
            Blocks.f_50185_,
            Blocks.f_50303_,
            Blocks.f_50304_,
            Blocks.f_50305_,
            Blocks.f_50306_,
            Blocks.f_50307_,
            Blocks.f_50361_,
            Blocks.f_50362_,
            Blocks.f_50363_,
            Blocks.f_50364_,
            Blocks.f_50365_,
            Blocks.f_50366_,
            Blocks.f_50367_,
            Blocks.f_50368_,
            Blocks.f_50369_,
            Blocks.f_50370_,
            Blocks.f_50371_
        )
    }
}
