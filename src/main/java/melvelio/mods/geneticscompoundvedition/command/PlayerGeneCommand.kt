/*
 * Builds the Brigadier tree for "playergene", with subcommands that add one gene to a player,
 * remove one gene, or remove all of a player's genes. Each executes block reads its arguments and
 * calls a private handler. The give and remove handlers first resolve the gene id against the
 * source's registry access, then change the player's genes through GenesData. The add and remove
 * handlers choose a success or failure translation key from GenesData's Boolean result, while
 * removeAll always reports success. Every handler returns 1.
 */
package melvelio.mods.geneticscompoundvedition.command

import com.mojang.brigadier.builder.ArgumentBuilder

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.datagen.lang.ModLanguageProvider
import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.gene.Gene.Companion.getName
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.commands.arguments.ResourceLocationArgument
import net.minecraft.core.Holder
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

object PlayerGeneCommand {

    /**
     * The declared argument names must equal the names read back in each executes block.
     */
    private const val GENE_ID_ARGUMENT = "gene_id"
    private const val TARGET_ARGUMENT = "player"

    fun register(): ArgumentBuilder<CommandSourceStack, *> {
        val root = Commands.m_82127_("playergene")

        // Unlike plasmid give, this give has no executes on the gene_id node, so the player
        // argument is mandatory.
        val give = Commands.m_82127_("give")
            .requires { it.m_6761_(2) }
            .then(
                Commands.m_82129_(GENE_ID_ARGUMENT, ResourceLocationArgument.m_106984_())
                    .suggests(ModCommands.SUGGEST_GENE_RLS)
                    .then(
                        Commands.m_82129_(TARGET_ARGUMENT, EntityArgument.m_91466_())
                            .executes {
                                val geneRl = ResourceLocationArgument.m_107011_(it, GENE_ID_ARGUMENT)
                                val target = EntityArgument.m_91474_(it, TARGET_ARGUMENT)
                                addGene(it.source, geneRl, target)
                            }
                    )
            )

        // Mirrors give: the same requires check and the same argument shape, with removeGene as
        // the handler.
        val remove = Commands.m_82127_("remove")
            .requires { it.m_6761_(2) }
            .then(
                Commands.m_82129_(GENE_ID_ARGUMENT, ResourceLocationArgument.m_106984_())
                    .suggests(ModCommands.SUGGEST_GENE_RLS)
                    .then(
                        Commands.m_82129_(TARGET_ARGUMENT, EntityArgument.m_91466_())
                            .executes {
                                val geneRl = ResourceLocationArgument.m_107011_(it, GENE_ID_ARGUMENT)
                                val target = EntityArgument.m_91474_(it, TARGET_ARGUMENT)
                                removeGene(it.source, geneRl, target)
                            }
                    )
            )

        // Takes only a player, so no gene lookup happens on this path.
        val removeAll = Commands.m_82127_("removeall")
            .requires { it.m_6761_(2) }
            .then(
                Commands.m_82129_(TARGET_ARGUMENT, EntityArgument.m_91466_())
                    .executes {
                        val target = EntityArgument.m_91474_(it, TARGET_ARGUMENT)
                        removeAll(it.source, target)
                    }
            )


        // The root literal has no requires of its own. The m_6761_(2) check sits separately on
        // each of the three subcommands.
        return root.then(give).then(remove).then(removeAll)
    }

    /**
     * GenesData.addGene reports through its Boolean whether the gene was added. True sends the
     * success key as a lazily built message. False sends the fail key through m_81352_. Both keys
     * get the gene name and the target's display name as arguments.
     */
    private fun addGene(source: CommandSourceStack, geneRl: ResourceLocation, target: ServerPlayer): Int {
        val gene = resolveGene(source, geneRl)
        val success = GenesData.addGene(target, gene)
        if (success) {
            source.m_288197_(
                { ModLanguageProvider.toComponent("command.geneticscompoundvedition.add_gene.single_target.success", gene.getName(), target.m_5446_()) },
                false
            )
        }
        else {
            source.m_81352_(ModLanguageProvider.toComponent("command.geneticscompoundvedition.add_gene.single_target.fail", gene.getName(), target.m_5446_()))
        }
        // Both branches return 1, so the Brigadier result does not tell an add apart from a
        // refusal.
        return 1
    }

    /**
     * Same flow as addGene, with GenesData.removeGene's Boolean choosing between the remove
     * success key and the fail key.
     */
    private fun removeGene(source: CommandSourceStack, geneRl: ResourceLocation, target: ServerPlayer): Int {
        val gene = resolveGene(source, geneRl)
        val success = GenesData.removeGene(target, gene)
        if (success) {
            source.m_288197_(
                { ModLanguageProvider.toComponent("command.geneticscompoundvedition.remove_gene.single_target.success", gene.getName(), target.m_5446_()) },
                false
            )
        }
        else {
            source.m_81352_(ModLanguageProvider.toComponent("command.geneticscompoundvedition.remove_gene.single_target.fail", gene.getName(), target.m_5446_()))
        }
        return 1
    }

    /**
     * GenesData.removeAllGenes gives no result that is read here, so the single-target message is
     * sent every time this runs.
     */
    private fun removeAll(source: CommandSourceStack, target: ServerPlayer): Int {
        GenesData.removeAllGenes(target)
        source.m_288197_(
            { ModLanguageProvider.toComponent("command.geneticscompoundvedition.remove_all.single_target", target.m_5446_()) },
            false
        )
        return 1
    }


    /**
     * This is the same lookup as in PlasmidCommand. An id missing from ModGenes throws before
     * GenesData is touched, so no message is sent and the player's genes stay unchanged.
     */
    private fun resolveGene(source: CommandSourceStack, geneRl: ResourceLocation): Holder<Gene> {
        val registryAccess = source.m_5894_()
        return ModGenes.fromResourceLocation(registryAccess, geneRl) ?: throw IllegalArgumentException("Gene with id $geneRl does not exist!")
    }
}
