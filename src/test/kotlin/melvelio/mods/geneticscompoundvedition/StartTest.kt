/*
 * Boots the launcher and checks what startup filled: 66 powers, every entry present in the item,
 * block, block-entity and menu registers, exactly 12 block-entity types, both network channels of
 * the mod, the three root commands and the flight gene in the gene registry. The assertions read
 * the registers directly, so a failure points at the part of startup that did not run.
 */
package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import melvelio.mods.geneticscompoundvedition.compoundv.registry.ModPowers
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import net.minecraft.resources.ResourceLocation
import net.minecraftforge.network.NetworkRegistry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class StartTest {

    private val output = ByteArrayOutputStream()
    /**
     * Console output goes to a buffer the test never reads.
     */
    private val launcher = Launcher.boot(true, null, PrintStream(output, true))

    @AfterEach
    fun stop() = launcher.shutdown()

    @Test
    fun `the start fills every registry, both channels, the commands and the genes`() {
        assertEquals(66, ModPowers.getTotalPowerCount())
        for (register in listOf(ModItems.ITEMS, ModBlocks.BLOCKS, ModBlockEntityTypes.BLOCK_ENTITY_REGISTRY, ModMenuTypes.MENU_TYPE_REGISTRY)) {
            assertTrue(register.entries.isNotEmpty())
            // The isNotEmpty check before lets first() name the register in the failure message
            // without throwing.
            assertTrue(register.entries.all { it.isPresent }, "every entry of ${register.entries.first().id.path}'s register is filled")
        }
        assertEquals(12, ModBlockEntityTypes.BLOCK_ENTITY_REGISTRY.entries.size)
        val channels = NetworkRegistry.getChannels().keys
        assertTrue(channels.containsAll(listOf(ResourceLocation("geneticscompoundvedition", "main"), ResourceLocation("geneticscompoundvedition", "compoundv"))))
        val root = launcher.server.commands.dispatcher.root
        for (name in listOf("compoundv", "playergene", "plasmid")) assertTrue(root.getChild(name) != null, "/$name is registered")
        // registryOrThrow fails the test outright if the gene registry is absent, before the
        // flight gene is looked for.
        val genes = launcher.server.registryAccess().registryOrThrow(ModGenes.GENE_REGISTRY_KEY)
        assertTrue(genes.containsKey(ResourceLocation("geneticscompoundvedition", "flight")))
    }
}
