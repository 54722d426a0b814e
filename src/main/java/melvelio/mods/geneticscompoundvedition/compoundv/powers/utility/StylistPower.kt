/*
 * Adds an activated power that swaps a block item in the player's main hand for a different,
 * randomly chosen block of the same group, keeping the stack size and a copy of its tag data.
 * executeActivation drives the work: it reads the held item, asks getMatchingTag which group the
 * block belongs to, then has pickRandomBlock turn that tag key into a candidate list and draw from
 * it. Eight groups come from hard-coded companion lists whose tag keys serve only as lookup keys,
 * while four more come from built-in block tags read from the block registry at call time. The
 * cooldown shortens with level, while the cost stays at its default for every level.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.utility

import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.BlockTags
import net.minecraft.tags.TagKey
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import kotlin.random.Random

/**
 * Stylist power (Fun tier)
 *
 * Randomly changes the variant of certain block items in your
 * main hand.  The held stack is replaced with a randomly chosen
 * different variant of the same kind of block.
 */
class StylistPower : ActivatedPower() {

    /**
     * Built with OtherUtil.modResource, the same helper that forms the icon texture path below.
     */
    override val id = OtherUtil.modResource("stylist")

    override val displayName: MutableComponent =
        Component.m_237113_("Stylist")

    override val description: List<MutableComponent> = listOf(
        Component.m_237113_("Randomly restyle certain blocks you hold"),
        Component.m_237113_("Works on wool, wood, glass, and dirt")
    )

    override val icon: ResourceLocation =
        OtherUtil.modResource("textures/power/stylist.png")

    override val category: PowerCategory = PowerCategory.UTILITY
    override val tier: PowerTier = PowerTier.FUN

    // ---------------------------------------------------------------
    // Tag-based block pools
    // ---------------------------------------------------------------

    companion object {
        // Keys identifying the hard-coded variant pools below
        private val GLASS_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "glass"))
        /**
         * None of these eight keys is read from the registry; pickRandomBlock only compares
         * against them to choose the matching hard-coded list.
         */
        private val STONE_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "stone_variants"))
        private val TERRACOTTA_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "terracotta_variants"))
        private val GLASS_PANE_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "glass_panes"))
        private val SHULKER_BOX_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "shulker_boxes"))
        private val BED_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "beds"))
        private val CANDLE_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "candles"))
        private val BANNER_TAG = TagKey.m_203882_(Registries.f_256747_, ResourceLocation("minecraft", "banners"))

        /** All glass block variants for random selection. */
        private val GLASS_VARIANTS = listOf(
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
            Blocks.f_50215_,
        )

        /** All stone variant blocks. */
        private val STONE_VARIANTS = listOf(
            Blocks.f_50069_,
            Blocks.f_50652_,
            Blocks.f_50222_,
            Blocks.f_50223_,
            Blocks.f_50224_,
            Blocks.f_50225_,
            Blocks.f_50470_,
            Blocks.f_50122_,
            Blocks.f_50228_,
            Blocks.f_50334_,
        )

        /** All terracotta variant blocks. */
        private val TERRACOTTA_VARIANTS = listOf(
            Blocks.f_50352_,
            Blocks.f_50287_,
            Blocks.f_50288_,
            Blocks.f_50289_,
            Blocks.f_50290_,
            Blocks.f_50291_,
            Blocks.f_50292_,
            Blocks.f_50293_,
            Blocks.f_50294_,
            Blocks.f_50295_,
            Blocks.f_50296_,
            Blocks.f_50297_,
            Blocks.f_50298_,
            Blocks.f_50299_,
            Blocks.f_50300_,
            Blocks.f_50301_,
            Blocks.f_50302_,
            Blocks.f_50526_,
            Blocks.f_50527_,
            Blocks.f_50528_,
            Blocks.f_50529_,
            Blocks.f_50530_,
            Blocks.f_50531_,
            Blocks.f_50532_,
            Blocks.f_50533_,
            Blocks.f_50534_,
            Blocks.f_50535_,
            Blocks.f_50536_,
            Blocks.f_50537_,
            Blocks.f_50538_,
            Blocks.f_50539_,
            Blocks.f_50540_,
            Blocks.f_50541_,
        )

        /** All glass pane variants. */
        private val GLASS_PANE_VARIANTS = listOf(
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
            Blocks.f_50371_,
        )

        /** All shulker box variants. */
        private val SHULKER_BOX_VARIANTS = listOf(
            Blocks.f_50456_,
            Blocks.f_50457_,
            Blocks.f_50458_,
            Blocks.f_50459_,
            Blocks.f_50460_,
            Blocks.f_50461_,
            Blocks.f_50462_,
            Blocks.f_50463_,
            Blocks.f_50464_,
            Blocks.f_50465_,
            Blocks.f_50466_,
            Blocks.f_50520_,
            Blocks.f_50521_,
            Blocks.f_50522_,
            Blocks.f_50523_,
            Blocks.f_50524_,
            Blocks.f_50525_,
        )

        /** All bed variants. */
        private val BED_VARIANTS = listOf(
            Blocks.f_50066_,
            Blocks.f_50067_,
            Blocks.f_50068_,
            Blocks.f_50017_,
            Blocks.f_50018_,
            Blocks.f_50019_,
            Blocks.f_50020_,
            Blocks.f_50021_,
            Blocks.f_50022_,
            Blocks.f_50023_,
            Blocks.f_50024_,
            Blocks.f_50025_,
            Blocks.f_50026_,
            Blocks.f_50027_,
            Blocks.f_50028_,
            Blocks.f_50029_,
        )

        /** All candle variants. */
        private val CANDLE_VARIANTS = listOf(
            Blocks.f_152482_,
            Blocks.f_152483_,
            Blocks.f_152484_,
            Blocks.f_152511_,
            Blocks.f_152512_,
            Blocks.f_152513_,
            Blocks.f_152514_,
            Blocks.f_152515_,
            Blocks.f_152516_,
            Blocks.f_152517_,
            Blocks.f_152518_,
            Blocks.f_152519_,
            Blocks.f_152520_,
            Blocks.f_152521_,
            Blocks.f_152522_,
            Blocks.f_152523_,
            Blocks.f_152524_,
        )

        /** All banner variants. */
        private val BANNER_VARIANTS = listOf(
            Blocks.f_50414_,
            Blocks.f_50415_,
            Blocks.f_50416_,
            Blocks.f_50417_,
            Blocks.f_50418_,
            Blocks.f_50419_,
            Blocks.f_50420_,
            Blocks.f_50421_,
            Blocks.f_50422_,
            Blocks.f_50423_,
            Blocks.f_50424_,
            Blocks.f_50425_,
            Blocks.f_50426_,
            Blocks.f_50427_,
            Blocks.f_50428_,
            Blocks.f_50429_,
        )
    }

    // ---------------------------------------------------------------
    // Scaling stats
    // ---------------------------------------------------------------

    override val maxLevel: Int = 5

    /**
     * Every level gets a PowerCost built with its default constructor, so neither the player nor
     * the level affects the cost.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost = PowerCost()

    /**
     * Drops by 2000 per level, from 10000 at level 1 to 2000 at level 5. Any level outside 1..5,
     * including 0 or a negative value, falls back to the level-1 value of 10000.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long = when (level) {
        1 -> 10000L
        2 -> 8000L
        3 -> 6000L
        4 -> 4000L
        5 -> 2000L
        else -> 10000L
    }

    // ---------------------------------------------------------------
    // Execution
    // ---------------------------------------------------------------

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // Each early return below leaves the held stack untouched and reports false, so the
        // activation reports success only after an actual swap.
        val stack = player.m_21205_()
        // Only block items qualify; any other item stops here before any lookup is done.
        if (stack.m_41720_() !is BlockItem) return false

        // The cast repeats the check above, so it cannot fail at this point.
        val blockItem = stack.m_41720_() as BlockItem
        val block = blockItem.m_40614_()

        // Find matching tag pool and pick a random different variant
        val tag = getMatchingTag(block) ?: return false
        // Fails when the block belongs to no group, or when its group holds nothing but the
        // current block once that block is filtered out.
        val newBlock = pickRandomBlock(tag, block) ?: return false

        // Replace held stack with random same-type variant
        val count = stack.m_41613_()
        // The new stack is built from the new block's item and the old count, and a copy of the
        // old stack's tag data is carried over.
        val newStack = ItemStack(newBlock.m_5456_(), count)
        stack.m_41783_()?.let { newStack.m_41751_(it.m_6426_()) }
        // Writing the new stack into the main-hand slot replaces the old stack outright; the old
        // stack object is not modified.
        player.m_21008_(InteractionHand.MAIN_HAND, newStack)

        // Visual effects
        val world = player.m_9236_()
        // Passing null as the player means no one is excluded from hearing the sound. It plays at
        // the player's block position with volume 0.6 and pitch 1.2.
        world.m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6f, 1.2f)
        // Particles are sent only when the level is a ServerLevel, while the sound above plays
        // either way.
        if (world is ServerLevel) {
            // Twelve particles centred one block above the player's feet, spread by 0.3, 0.4 and
            // 0.3 on the three axes, with speed 0.02.
            world.m_8767_(
                ParticleTypes.f_123759_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.02
            )
        }

        return true
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    /**
     * Returns the appropriate TagKey for a given block, or null if none matches.
     */
    private fun getMatchingTag(block: Block): TagKey<Block>? {
        // The four built-in tag checks below test the block's default state rather than the block
        // itself.
        val blockState = block.m_49966_()
        // Branches are tried from top to bottom and the first hit wins, so the hard-coded lists
        // take priority over the four built-in tags. A block found both in a list and in one of
        // those tags is always restyled from the list.
        return when {
            GLASS_VARIANTS.any { it == block } -> GLASS_TAG
            GLASS_PANE_VARIANTS.any { it == block } -> GLASS_PANE_TAG
            STONE_VARIANTS.any { it == block } -> STONE_TAG
            TERRACOTTA_VARIANTS.any { it == block } -> TERRACOTTA_TAG
            SHULKER_BOX_VARIANTS.any { it == block } -> SHULKER_BOX_TAG
            BED_VARIANTS.any { it == block } -> BED_TAG
            CANDLE_VARIANTS.any { it == block } -> CANDLE_TAG
            BANNER_VARIANTS.any { it == block } -> BANNER_TAG
            // These four branches return the built-in tag itself, which pickRandomBlock resolves
            // through the block registry instead of a hard-coded list.
            blockState.m_204336_(BlockTags.f_13089_) -> BlockTags.f_13089_
            blockState.m_204336_(BlockTags.f_13090_) -> BlockTags.f_13090_
            blockState.m_204336_(BlockTags.f_13106_) -> BlockTags.f_13106_
            blockState.m_204336_(BlockTags.f_144274_) -> BlockTags.f_144274_
            else -> null
        }
    }

    /**
     * Picks a random block from the given tag pool, excluding the current one.
     */
    private fun pickRandomBlock(tag: TagKey<Block>, current: Block): Block? {
        // TagKey compares by registry and location, so the eight companion keys match here by
        // value and select their hard-coded list. Any other key falls through to the registry
        // lookup.
        val pool = when (tag) {
            GLASS_TAG -> GLASS_VARIANTS
            STONE_TAG -> STONE_VARIANTS
            TERRACOTTA_TAG -> TERRACOTTA_VARIANTS
            GLASS_PANE_TAG -> GLASS_PANE_VARIANTS
            SHULKER_BOX_TAG -> SHULKER_BOX_VARIANTS
            BED_TAG -> BED_VARIANTS
            CANDLE_TAG -> CANDLE_VARIANTS
            BANNER_TAG -> BANNER_VARIANTS
            else -> {
                // Fetches the tag's current contents from the block registry. A tag the registry
                // does not know yields an empty Optional, which becomes null and makes the whole
                // function return null.
                val tagRef = BuiltInRegistries.f_256975_.m_203431_(tag).orElse(null)
                if (tagRef == null) return null
                // Each holder in the named set is unwrapped to its Block, so this branch produces
                // the same list type as the hard-coded branches.
                tagRef.map { it.m_203334_() }
            }
        }.filter { it != current }

        // The filter drops every entry equal to current, so a pool whose only member is the held
        // block ends up empty and yields null.
        if (pool.isEmpty()) return null
        // nextInt(size) returns a value from 0 to size-1, so each remaining entry is equally
        // likely. For example, holding one of the 18 glass blocks leaves 17 candidates, drawn with
        // nextInt(17).
        return pool[Random.nextInt(pool.size)]
    }
}
