/*
 * Holds the translation keys for the mod's advancement titles and descriptions, and supplies their
 * English text. The keys are compile-time constants, so other code can refer to the same strings
 * that add registers. A language provider passes itself to add, which registers one key and its
 * text per call. Each of the 25 constants is passed exactly once.
 */
package melvelio.mods.geneticscompoundvedition.datagen.lang

object ModAdvancementLang {
    /**
     * Every key follows the pattern advancement.geneticscompoundvedition.<name>.title or .desc.
     * Changing a value here changes both the generated language entry and any code that reads the
     * constant, so the two stay matched only while both use these constants rather than literal
     * strings.
     */
    const val SCRAPER_DESC = "advancement.geneticscompoundvedition.scraper.desc"
    const val SYRINGE_TITLE = "advancement.geneticscompoundvedition.syringe.title"
    const val SYRINGE_DESC = "advancement.geneticscompoundvedition.syringe.desc"
    const val ANALYZER_TITLE = "advancement.geneticscompoundvedition.cell_analyzer.title"
    const val ANALYZER_DESC = "advancement.geneticscompoundvedition.cell_analyzer.desc"
    const val EXTRACTOR_TITLE = "advancement.geneticscompoundvedition.dna_extractor.title"
    const val EXTRACTOR_DESC = "advancement.geneticscompoundvedition.dna_extractor.desc"
    const val DECRYPTOR_TITLE = "advancement.geneticscompoundvedition.dna_decryptor.title"
    const val DECRYPTOR_DESC = "advancement.geneticscompoundvedition.dna_decryptor.desc"
    const val INFUSER_TITLE = "advancement.geneticscompoundvedition.plasmid_infuser.title"
    const val INFUSER_DESC = "advancement.geneticscompoundvedition.plasmid_infuser.desc"
    const val DECRYPT_TITLE = "advancement.geneticscompoundvedition.decrypt_dna.title"
    const val DECRYPT_DESC = "advancement.geneticscompoundvedition.decrypt_dna.desc"
    const val INJECTOR_TITLE = "advancement.geneticscompoundvedition.plasmid_injector.title"
    const val INJECTOR_DESC = "advancement.geneticscompoundvedition.plasmid_injector.desc"
    const val PURIFIER_TITLE = "advancement.geneticscompoundvedition.blood_purifier.title"
    const val PURIFIER_DESC = "advancement.geneticscompoundvedition.blood_purifier.desc"
    const val GET_GENE_TITLE = "advancement.geneticscompoundvedition.get_gene.title"
    const val GET_GENE_DESC = "advancement.geneticscompoundvedition.get_gene.desc"
    const val GET_MILKED_TITLE = "advancement.geneticscompoundvedition.get_milked.title"
    const val GET_MILKED_DESC = "advancement.geneticscompoundvedition.get_milked.desc"
    const val FLIGHT_TITLE = "advancement.geneticscompoundvedition.flight.title"
    const val FLIGHT_DESC = "advancement.geneticscompoundvedition.flight.desc"
    const val SCARE_TITLE = "advancement.geneticscompoundvedition.scare.title"
    const val SCARE_DESC = "advancement.geneticscompoundvedition.scare.desc"

    /**
     * Registers each key with the text shown to players. The result depends entirely on the
     * provider's add, which is called 25 times with no checks or branching here. Calling this
     * twice on the same provider registers the same keys again, and what that does is decided by
     * the provider.
     */
    fun add(provider: ModLanguageProvider) {
        // A "\n\n" in a description leaves a blank line between the task sentence and the
        // explanatory text that follows it.
        provider.add(SCRAPER_DESC, "Craft a Scraper.\n\nScrapers are used to get Organic Matter from mobs.")
        provider.add(SYRINGE_TITLE, "You'll Feel a Small Prick")
        // This description uses two blank-line breaks, so it shows as three separate paragraphs.
        provider.add(SYRINGE_DESC, "Craft a Syringe.\n\nSyringes are used to extract blood from yourself.\n\nA Metal Syringe can be used to extract blood from others, instead.")
        provider.add(ANALYZER_TITLE, "Cells at Work")
        provider.add(ANALYZER_DESC, "Craft a Cell Analyzer.\n\nIt converts Organic Matter into Cells.")
        provider.add(EXTRACTOR_TITLE, "DNA Extractor")
        provider.add(EXTRACTOR_DESC, "Craft a DNA Extractor.\n\nIt converts Cells into encrypted DNA Helices.")
        provider.add(DECRYPTOR_TITLE, "DNA Decryptor")
        provider.add(DECRYPTOR_DESC, "Craft a DNA Decryptor.\n\nIt discovers what Gene is inside a DNA Helix.")
        provider.add(INFUSER_TITLE, "Plasmid Infuser")
        provider.add(INFUSER_DESC, "Craft a Plasmid Infuser.\n\nUse it to set a Plasmid's Gene using DNA Helices.")
        // DECRYPT_* is for decrypting a helix, while DECRYPTOR_* above is for crafting the
        // machine. The two pairs are easy to confuse when editing.
        provider.add(DECRYPT_TITLE, "In-Gene-ius!")
        provider.add(DECRYPT_DESC, "Decrypt a DNA Helix to find out its Gene.")
        provider.add(INJECTOR_TITLE, "Plasmid Injector")
        provider.add(INJECTOR_DESC, "Craft a Plasmid Injector.\n\nUse it to inject full Plasmids into into decontaminated Syringes.")
        provider.add(PURIFIER_TITLE, "B Positive!")
        provider.add(PURIFIER_DESC, "Craft a Blood Purifier.\n\nUse it to decontaminate Syringes.")
        provider.add(GET_GENE_TITLE, "What Are Midichlorians?")
        provider.add(GET_GENE_DESC, "Inject yourself with any Gene.")
        provider.add(GET_MILKED_TITLE, "Level 5 Non-Milk Substance")
        provider.add(GET_MILKED_DESC, "Get milked with the Milky Gene.\n\nYou can milk yourself by sneaking!")
        provider.add(FLIGHT_TITLE, "To Infinity and Beyond!")
        provider.add(FLIGHT_DESC, "Get the Flight Gene.")
        provider.add(SCARE_TITLE, "Boo!                 ")
        // Only the display text is set here. Which genes actually award this advancement is not
        // decided by this string.
        provider.add(SCARE_DESC, "Get the Scare Zombies, Scare Spiders, Scare Creepers, and Scare Skeletons Genes.")
    }
}
