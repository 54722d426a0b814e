/*
 * Registers the mod's machine menu types through a Forge deferred register and, on the client,
 * pairs each one with its screen. Each entry passes register a lambda that builds the menu from a
 * window id and the player inventory, and register wraps that lambda in a MenuType filed under the
 * given name. The RegistryObject fields resolve only after Forge has fired the deferred register.
 * registerScreens calls get() on every field, so it must run after registration. The serum
 * synthetizer and the modulator are two menu types over one menu class, told apart by its third
 * constructor argument and shown by one screen class.
 */
package melvelio.mods.geneticscompoundvedition.registry

import melvelio.mods.geneticscompoundvedition.menu.advanced_incubator.AdvancedIncubatorMenu
import melvelio.mods.geneticscompoundvedition.menu.advanced_incubator.AdvancedIncubatorScreen
import melvelio.mods.geneticscompoundvedition.menu.blood_purifier.BloodPurifierMenu
import melvelio.mods.geneticscompoundvedition.menu.blood_purifier.BloodPurifierScreen
import melvelio.mods.geneticscompoundvedition.menu.cell_analyzer.CellAnalyzerMenu
import melvelio.mods.geneticscompoundvedition.menu.cell_analyzer.CellAnalyzerScreen
import melvelio.mods.geneticscompoundvedition.menu.cloning_machine.CloningMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.cloning_machine.CloningMachineScreen
import melvelio.mods.geneticscompoundvedition.menu.coal_generator.CoalGeneratorMenu
import melvelio.mods.geneticscompoundvedition.menu.coal_generator.CoalGeneratorScreen
import melvelio.mods.geneticscompoundvedition.menu.dna_decryptor.DnaDecryptorMenu
import melvelio.mods.geneticscompoundvedition.menu.dna_decryptor.DnaDecryptorScreen
import melvelio.mods.geneticscompoundvedition.menu.dna_extractor.DnaExtractorMenu
import melvelio.mods.geneticscompoundvedition.menu.dna_extractor.DnaExtractorScreen
import melvelio.mods.geneticscompoundvedition.menu.gene_splicer.GeneSplicerMenu
import melvelio.mods.geneticscompoundvedition.menu.gene_splicer.GeneSplicerScreen
import melvelio.mods.geneticscompoundvedition.menu.incubator.IncubatorMenu
import melvelio.mods.geneticscompoundvedition.menu.incubator.IncubatorScreen
import melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser.PlasmidInfuserMenu
import melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser.PlasmidInfuserScreen
import melvelio.mods.geneticscompoundvedition.menu.plasmid_injector.PlasmidInjectorMenu
import melvelio.mods.geneticscompoundvedition.menu.plasmid_injector.PlasmidInjectorScreen
import melvelio.mods.geneticscompoundvedition.menu.serum_machine.SerumMachineMenu
import melvelio.mods.geneticscompoundvedition.menu.serum_machine.SerumMachineScreen
import net.minecraft.client.gui.screens.MenuScreens
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.MenuType
import net.minecraftforge.registries.DeferredRegister
import net.minecraftforge.registries.ForgeRegistries
import net.minecraftforge.registries.RegistryObject

/**
 * One menu type per machine screen; the client builds an empty menu from the (id, inventory)
 * factory and fills it from the server's updates.
 */
object ModMenuTypes {
    /**
     * Entries become real registry objects only once this register is attached to the mod event
     * bus and the registry event fires; until then get() on the fields below fails.
     */
    val MENU_TYPE_REGISTRY: DeferredRegister<MenuType<*>> = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "geneticscompoundvedition")

    /**
     * Wraps the factory in a MenuType and registers it under the name, so "coal_generator" becomes
     * geneticscompoundvedition:coal_generator; registering the same name twice makes
     * DeferredRegister throw.
     */
    private fun <T : AbstractContainerMenu> register(name: String, factory: MenuType.MenuSupplier<T>): RegistryObject<MenuType<T>> =
        MENU_TYPE_REGISTRY.register(name) { MenuType(factory) }

    val COAL_GENERATOR = register("coal_generator") { id, inventory -> CoalGeneratorMenu(id, inventory) }
    val CELL_ANALYZER = register("cell_analyzer") { id, inventory -> CellAnalyzerMenu(id, inventory) }
    val DNA_EXTRACTOR = register("dna_extractor") { id, inventory -> DnaExtractorMenu(id, inventory) }
    val DNA_DECRYPTOR = register("dna_decryptor") { id, inventory -> DnaDecryptorMenu(id, inventory) }
    val PLASMID_INFUSER = register("plasmid_infuser") { id, inventory -> PlasmidInfuserMenu(id, inventory) }
    val PLASMID_INJECTOR = register("plasmid_injector") { id, inventory -> PlasmidInjectorMenu(id, inventory) }
    val BLOOD_PURIFIER = register("blood_purifier") { id, inventory -> BloodPurifierMenu(id, inventory) }
    val GENE_SPLICER = register("gene_splicer") { id, inventory -> GeneSplicerMenu(id, inventory) }
    val INCUBATOR = register("incubator") { id, inventory -> IncubatorMenu(id, inventory) }
    val ADVANCED_INCUBATOR = register("advanced_incubator") { id, inventory -> AdvancedIncubatorMenu(id, inventory) }
    val CLONING_MACHINE = register("cloning_machine") { id, inventory -> CloningMachineMenu(id, inventory) }
    /**
     * The synthetizer and the modulator reuse SerumMachineMenu; the boolean is false here and true
     * for the modulator, so each type builds a differently flagged menu from the same class.
     */
    val SERUM_SYNTHETIZER = register("serum_synthetizer") { id, inventory -> SerumMachineMenu(id, inventory, false) }
    val SERUM_MODULATOR = register("serum_modulator") { id, inventory -> SerumMachineMenu(id, inventory, true) }

    /** Client only: ties each menu type to the screen that shows it. */
    fun registerScreens() {
        // Each constructor reference fits MenuScreens' screen constructor of menu, player
        // inventory and title. MenuScreens refuses a second screen for the same menu type, so this
        // method must run only once.
        MenuScreens.register(COAL_GENERATOR.get(), ::CoalGeneratorScreen)
        MenuScreens.register(CELL_ANALYZER.get(), ::CellAnalyzerScreen)
        MenuScreens.register(DNA_EXTRACTOR.get(), ::DnaExtractorScreen)
        MenuScreens.register(DNA_DECRYPTOR.get(), ::DnaDecryptorScreen)
        MenuScreens.register(PLASMID_INFUSER.get(), ::PlasmidInfuserScreen)
        MenuScreens.register(PLASMID_INJECTOR.get(), ::PlasmidInjectorScreen)
        MenuScreens.register(BLOOD_PURIFIER.get(), ::BloodPurifierScreen)
        MenuScreens.register(GENE_SPLICER.get(), ::GeneSplicerScreen)
        MenuScreens.register(INCUBATOR.get(), ::IncubatorScreen)
        MenuScreens.register(ADVANCED_INCUBATOR.get(), ::AdvancedIncubatorScreen)
        MenuScreens.register(CLONING_MACHINE.get(), ::CloningMachineScreen)
        // Both serum menu types open SerumMachineScreen, so the screen receives whichever flagged
        // menu the server opened.
        MenuScreens.register(SERUM_SYNTHETIZER.get(), ::SerumMachineScreen)
        MenuScreens.register(SERUM_MODULATOR.get(), ::SerumMachineScreen)
    }
}
