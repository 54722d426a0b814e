/*
 * Builds the Brigadier tree for "plasmid give <gene_id> [player]", which puts a completed plasmid
 * for one gene into a player's hands. Both execution branches read the gene id and choose a
 * target, either the named player or the command source, then pass control to givePlasmid.
 * givePlasmid resolves the id through ModGenes against the source's registry access, builds the
 * stack with PlasmidItem, offers it to the target and reports back to the source.
 */
package melvelio.mods.geneticscompoundvedition.command

import com.mojang.brigadier.builder.ArgumentBuilder

import melvelio.mods.geneticscompoundvedition.gene.Gene
import melvelio.mods.geneticscompoundvedition.gene.Gene.Companion.getName
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.commands.arguments.ResourceLocationArgument
import net.minecraft.core.Holder
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

object PlasmidCommand {

    /**
     * These names must match between where each argument node is declared and where the executes
     * blocks read it back, or the lookup fails when the command runs.
     */
    private const val GENE_ID_ARGUMENT = "gene_id"
    private const val TARGET_ARGUMENT = "player"

    fun register(): ArgumentBuilder<CommandSourceStack, *> {
        val root = Commands.m_82127_("plasmid")

        // The requires predicate applies to give and to both branches below it, so each branch
        // needs the source to pass m_6761_(2).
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
                                givePlasmid(it.source, geneRl, target = target)
                            }
                    )
                    // Without a target, the plasmid goes to the executing player
                    .executes {
                        val geneRl = ResourceLocationArgument.m_107011_(it, GENE_ID_ARGUMENT)
                        val target = it.source.m_81375_()
                        givePlasmid(it.source, geneRl, target = target)
                    }
            )

        return root.then(give)
    }

    /**
     * The stack goes to the target's m_36356_ first. Only when that returns false is the same
     * stack passed to m_36176_ with false.
     */
    private fun givePlasmid(source: CommandSourceStack, geneRl: ResourceLocation, target: ServerPlayer): Int {
        val gene = resolveGene(source, geneRl)
        val plasmid = PlasmidItem.getCompletedPlasmid(gene)
        val added = target.m_36356_(plasmid)
        if (!added) {
            target.m_36176_(plasmid, false)
        }
        // The text is passed as a supplier, so it is only built if the source asks for it. It
        // names the gene and the target's display name.
        source.m_288197_({ Component.m_237113_("Gave plasmid ${gene.getName().string} to ${target.m_5446_().string}") }, false)
        return 1
    }

    /**
     * A null lookup becomes an IllegalArgumentException, so an unknown id stops givePlasmid before
     * any stack is created.
     */
    private fun resolveGene(source: CommandSourceStack, geneRl: ResourceLocation): Holder<Gene> {
        val registryAccess = source.m_5894_()
        return ModGenes.fromResourceLocation(registryAccess, geneRl) ?: throw IllegalArgumentException("Gene with id $geneRl does not exist!")
    }
}
