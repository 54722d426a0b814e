package melvelio.mods.geneticscompoundvedition.gene.behavior

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.item.AntiFieldOrbItem
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.ChatFormatting
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.tags.TagKey
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraftforge.event.entity.player.ItemTooltipEvent

/**
 * Gene effects run from the player tick (OtherPlayerEvents.onPlayerTick, both sides). Each acts
 * only for a player carrying its gene; world changes are made on the server.
 */
object TickGenes {
    /** Set while the flight gene, not a power or game mode, gave the player the ability to fly. */
    private const val GENE_FLIGHT_KEY = "geneticscompoundvedition_gene_flight"
    private const val MAGNET_RADIUS = 8.0

    /** Items the item magnet leaves where they are. */
    @JvmField
    val ITEM_MAGNET_BLACKLIST: TagKey<Item> = TagKey.create(Registries.ITEM, OtherUtil.modResource("item_magnet_blacklist"))

    fun handleFlight(player: Player) {
        if (player.level().isClientSide) return
        val tag = player.persistentData
        val abilities = player.abilities
        if (GenesData.hasGene(player, ModGenes.FLIGHT)) {
            if (abilities.mayfly) return
            abilities.mayfly = true
            tag.putBoolean(GENE_FLIGHT_KEY, true)
        } else {
            // The gene is gone: take back only the flight it gave.
            if (!tag.getBoolean(GENE_FLIGHT_KEY)) return
            tag.remove(GENE_FLIGHT_KEY)
            if (player.isCreative || player.isSpectator) return
            abilities.mayfly = false
            abilities.flying = false
        }
        player.onUpdateAbilities()
    }

    /** Keeps the food bar full. */
    fun handleNoHunger(player: Player) {
        if (player.level().isClientSide || !GenesData.hasGene(player, ModGenes.NO_HUNGER)) return
        if (player.foodData.foodLevel < 20) player.foodData.foodLevel = 20
    }

    /** Night vision, refreshed once a second; the mob outlines are drawn by ClientUtil.shouldMobGlow. */
    fun handleMobSight(player: Player) {
        if (player.level().isClientSide || player.tickCount % 20 != 0 || !GenesData.hasGene(player, ModGenes.MOB_SIGHT)) return
        player.addEffect(MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false))
    }

    /** Picks up nearby items, except blacklisted ones and ones still on pickup delay; an active anti-field orb turns it off. */
    fun handleItemMagnet(player: Player) {
        if (!magnetActive(player, ModGenes.ITEM_MAGNET)) return
        val area = player.boundingBox.inflate(MAGNET_RADIUS)
        for (item in player.level().getEntitiesOfClass(ItemEntity::class.java, area)) {
            if (item.isAlive && !item.hasPickUpDelay() && !item.item.`is`(ITEM_MAGNET_BLACKLIST)) item.playerTouch(player)
        }
    }

    /** Absorbs nearby experience orbs; an active anti-field orb turns it off. */
    fun handleXpMagnet(player: Player) {
        if (!magnetActive(player, ModGenes.XP_MAGNET)) return
        val area = player.boundingBox.inflate(MAGNET_RADIUS)
        for (orb in player.level().getEntitiesOfClass(ExperienceOrb::class.java, area)) {
            if (orb.isAlive) orb.playerTouch(player)
        }
    }

    private fun magnetActive(player: Player, gene: ResourceKey<Gene>): Boolean =
        !player.level().isClientSide && !player.isSpectator && GenesData.hasGene(player, gene) &&
            !AntiFieldOrbItem.isActiveForPlayer(player)

    /** Tells an item-magnet player which items the magnet ignores. */
    fun itemMagnetBlacklistTooltip(event: ItemTooltipEvent) {
        val player: Player = event.entity ?: return
        if (!event.itemStack.`is`(ITEM_MAGNET_BLACKLIST) || !GenesData.hasGene(player, ModGenes.ITEM_MAGNET)) return
        event.toolTip.add(
            ModLanguageProvider.toComponent("tooltip.geneticscompoundvedition.item_magnet_blacklist").withStyle(ChatFormatting.GRAY)
        )
    }
}
