/*
 * Hooks the mod's commands into a Brigadier dispatcher and provides a gene-id suggestion provider
 * for their arguments. Both command trees are built and attached directly under the dispatcher's
 * root.
 */
package melvelio.mods.geneticscompoundvedition.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.suggestion.SuggestionProvider
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.SharedSuggestionProvider

object ModCommands {
    /** Adds /plasmid and /playergene as root commands. */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.root.addChild(PlasmidCommand.register().build())
        dispatcher.root.addChild(PlayerGeneCommand.register().build())
    }

    /** Suggests every gene id of the source's gene registry. */
    val SUGGEST_GENE_RLS = SuggestionProvider<CommandSourceStack> { context, builder ->
        val ids = context.source.registryAccess().registry(ModGenes.GENE_REGISTRY_KEY).map { it.keySet() }.orElse(emptySet())
        // When the source has no gene registry, the empty set means nothing is suggested.
        SharedSuggestionProvider.suggestResource(ids, builder)
    }
}
