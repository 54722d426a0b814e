/*
 * Checks the mod's crafting-table, incubator and brewing-stand recipes the way a player uses them.
 * Each test gives Steve items, opens the machine with useon and moves stacks between menu slots
 * with clicks. It then reads the result from the held stack, the list of filled slots or the
 * screen text. Slot numbers depend on each menu's layout, so the same hotbar slot has a different
 * number in the crafting table, the incubator and the brewing stand.
 */
package melvelio.mods.geneticscompoundvedition

import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.item.EntityDnaItem
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.util.ItemNbtUtil
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.PotionUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * run, clicks, held, gene, filledSlots, powered, shown and steve all come from MachineSession;
 * each test builds its own machine and items before clicking.
 */
class GeneticsRecipesTest : MachineSession() {

    // Crafting table menu: 0 the result, 1-9 the grid, 37-45 the hotbar.
    private fun craftingTable() = run("give crafting_table", "place 2 64 0")

    /**
     * Returns only the path of the potion's registry key, so a geneticscompoundvedition:mutation
     * potion compares equal to "mutation".
     */
    private fun potion(stack: ItemStack) = BuiltInRegistries.POTION.getKey(PotionUtils.getPotion(stack)).path

    @Test
    fun `a complete plasmid sets a blank anti-plasmid's gene, and an anti-plasmid alone is crafted blank again`() {
        craftingTable()
        // Items given in this order land in hotbar slots 37 and 38, the plasmid first, before
        // useon opens the table.
        run("/plasmid give geneticscompoundvedition:flight", "give anti_plasmid", "useon 2 64 0")
        // Plasmid into grid 1, anti-plasmid into grid 2, then the result from slot 0 back into
        // hotbar 37.
        clicks(37, 1, 38, 2, 0, 37)
        assertEquals(gene("flight"), ItemNbtUtil.getResourceLocation(held(ModItems.ANTI_PLASMID.get()), ItemNbtUtil.KEY_PLASMID_GENE))
        // The craft uses up the plasmid: no plasmid stack is left anywhere in the inventory.
        assertFalse(steve.inventory.items.any { it.`is`(ModItems.PLASMID.get()) })
        // The gene-carrying anti-plasmid alone in the centre slot 5 is crafted again, and the
        // result goes back to 37.
        clicks(37, 5, 0, 37)
        assertFalse(PlasmidItem.hasGene(held(ModItems.ANTI_PLASMID.get())))
    }

    @Test
    fun `a plasmid and a blank anti-plasmid with anything else in the grid craft nothing`() {
        craftingTable()
        run("/plasmid give geneticscompoundvedition:flight", "give anti_plasmid", "give dirt", "useon 2 64 0")
        // Plasmid, anti-plasmid and dirt fill grid slots 1 to 3; the extra item must stop the
        // recipe from matching.
        clicks(37, 1, 38, 2, 39, 3)
        assertTrue(steve.containerMenu.getSlot(0).item.isEmpty)
    }

    @Test
    fun `a Compound V vial fills an empty syringe on a crafting table, keeping its serum data`() {
        craftingTable()
        // The vial's tag holds a success chance of 0.75, which the filled syringe must carry over.
        run("/give Steve geneticscompoundvedition:compound_vial{geneticscompoundvedition_compound_success_chance:0.75f}", "give syringe", "useon 2 64 0")
        clicks(37, 1, 38, 2, 0, 37)
        assertEquals(0.75f, CompoundVSerumUtil.getSuccessChance(held(ModItems.COMPOUND_V.get()), 0f))
        // Both inputs were used up: only hotbar 37, which holds the result, still has an item.
        assertEquals(listOf(37), filledSlots())
    }

    @Test
    fun `iron, glass, a coal block and redstone in their shape make a coal generator`() {
        craftingTable()
        // Clicking slot 37 picks up the whole iron stack, so that each right-click below drops a
        // single ingot.
        run("give iron_ingot 5", "give glass 2", "give coal_block", "give redstone", "useon 2 64 0", "clickslot 37")
        // One ingot each into grid 1, 2, 3, 7 and 9, which uses all five.
        for (slot in listOf(1, 2, 3, 7, 9)) run("clickslot $slot right")
        // The glass stack is picked up and one pane goes into each of the side slots 4 and 6.
        run("clickslot 38", "clickslot 4 right", "clickslot 6 right")
        // Coal block into the centre slot 5 and redstone into slot 8, then the result into hotbar
        // 37. The grid is iron across the top, glass-coal-glass in the middle and
        // iron-redstone-iron at the bottom.
        clicks(39, 5, 40, 8, 0, 37)
        assertEquals(1, held(ModItems.COAL_GENERATOR.get()).count)
        assertEquals(listOf(37), filledSlots())
    }

    @Test
    fun `in the incubator a cell dupes itself on substrate and gives its entity to a cell growth potion`() {
        powered("incubator")
        run("/give Steve geneticscompoundvedition:cell{geneticscompoundvedition_entity_type:\"minecraft:pig\"}",
            "/give Steve minecraft:potion{Potion:\"geneticscompoundvedition:substrate\"}",
            "/give Steve minecraft:potion{Potion:\"geneticscompoundvedition:cell_growth\"}", "useon 3 64 0")
        // Moves the cell and the substrate and cell-growth potions from hotbar slots 27 to 29 into
        // the incubator slots 36 to 38.
        clicks(27, 36, 28, 37, 29, 38)
        run("tick 420")
        // Takes slots 37 and 38 back into hotbar 27 and 28.
        clicks(37, 27, 38, 28)
        // The stack from slot 37 is a second cell of the same pig type.
        assertEquals(EntityType.f_20510_, EntityDnaItem.getEntityType(held(ModItems.CELL.get())))
        val potion = held(Items.POTION)
        assertEquals("cell_growth", potion(potion))
        // The cell-growth potion keeps its potion type and now also carries the pig entity.
        assertEquals(EntityType.f_20510_, EntityDnaItem.getEntityType(potion))
        assertEquals(listOf(27, 28), filledSlots())
    }

    @Test
    fun `in the incubator viral agents turn a placid DNA helix into a frenzied one`() {
        powered("incubator")
        run("/give Steve geneticscompoundvedition:dna_helix{geneticscompoundvedition_entity_type:\"minecraft:cow\",geneticscompoundvedition_gene:\"geneticscompoundvedition:placid\"}",
            "/give Steve minecraft:potion{Potion:\"geneticscompoundvedition:viral_agents\"}", "useon 3 64 0")
        // Helix into incubator slot 36, viral agents into 37.
        clicks(27, 36, 28, 37)
        run("tick 420")
        // The helix comes out of slot 37 into hotbar 27.
        clicks(37, 27)
        assertEquals(gene("frenzied"), ItemNbtUtil.getResourceLocation(held(ModItems.DNA_HELIX.get()), ItemNbtUtil.KEY_GENE))
        assertEquals(listOf(27), filledSlots())
    }

    @Test
    fun `the brewing stand brews substrate from an awkward potion, then cell growth, then mutation`() {
        run("give brewing_stand", "place 2 64 0", "/give Steve minecraft:potion{Potion:\"minecraft:awkward\"}", "give bone_meal", "give sugar",
            "give fermented_spider_eye", "give blaze_powder", "useon 2 64 0")
        // Brewing stand menu: 0-2 the bottles, 3 the ingredient, 4 the blaze powder, 32-40 the hotbar.
        clicks(32, 0, 36, 4)
        // Bone meal, sugar and fermented spider eye from hotbar 33 to 35 go in turn into the same
        // bottle, so each brew starts from the last one's output: awkward to substrate, then cell
        // growth, then mutation.
        val brewed = listOf(33, 34, 35).map { ingredient ->
            clicks(ingredient, 3)
            // 410 ticks is just over the 400 a brewing stand takes for one brew.
            run("tick 410")
            // Reads bottle slot 0's potion id from the screen text: the part between the Potion
            // tag's opening quote and the next quote.
            shown("screen").substringAfter("slots: 0=1x minecraft:potion{Potion:\"").substringBefore('"')
        }
        assertEquals(listOf("geneticscompoundvedition:substrate", "geneticscompoundvedition:cell_growth", "geneticscompoundvedition:mutation"), brewed)
        // The finished bottle goes back to hotbar 32 so that its stack can be checked directly.
        clicks(0, 32)
        assertEquals("mutation", potion(held(Items.POTION)))
    }
}
