/*
 * Copies genes from the living entity the player is aiming at, adds them to the player for a
 * level-dependent time, and removes them again afterwards. canActivate and executeActivation both
 * run the same look-target search and the same gene filter. On activation, the ids of genes the
 * player did not already have are recorded, along with an expiry timestamp and an active flag, in
 * the player's CompoundVData power data. tick watches that timestamp, warns shortly before the end
 * and calls expireStolenGenes, which removes only the recorded ids and clears every stored key.
 * While the flag is set, a second activation skips targeting and ends the effect early.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerActivationResult
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCategory
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerCost
import melvelio.mods.geneticscompoundvedition.compoundv.api.PowerTier
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.data.EntityGenes
import melvelio.mods.geneticscompoundvedition.registry.ModGenes
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import melvelio.mods.geneticscompoundvedition.util.OtherUtil

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.LivingEntity

/**
 * Gene Eater Power [A-Tier] - Steal and implant genes
 */
class GeneEaterPower : ActivatedPower() {

    override val id = OtherUtil.modResource("gene_eater")
    override val displayName: MutableComponent = Component.m_237113_("Gene Eater")
    override val description = listOf(
        Component.m_237113_("Copy genes from a targeted entity"),
        Component.m_237113_("Genes are temporary and will expire"),
        Component.m_237113_("Works on players and mobs")
    )
    override val icon = OtherUtil.modResource("textures/power/gene_eater.png")
    override val category = PowerCategory.SPECIAL
    override val tier = PowerTier.A
    /**
     * Every level table below covers 1..5; any other level falls back to the level 1 value.
     */
    override val maxLevel = 5

    /**
     * Hunger cost drops by one per level, from 6 at level 1 to 2 at level 5.
     */
    override fun getCost(player: ServerPlayer, level: Int): PowerCost {
        return PowerCost(
            hunger = when(level) {
                1 -> 6
                2 -> 5
                3 -> 4
                4 -> 3
                5 -> 2
                else -> 6
            }
        )
    }

    /**
     * Values are milliseconds, the same unit as the wall-clock expiry timestamps used by this
     * power.
     */
    override fun getCooldownDuration(player: ServerPlayer, level: Int): Long {
        // Base cooldown: 5 minutes
        // Level 1: 5 minutes, Level 2: 4 minutes, Level 3: 3 minutes, Level 4: 2 minutes, Level 5: 1 minute
        return when(level) {
            1 -> 300000L // 5 minutes
            2 -> 240000L // 4 minutes
            3 -> 180000L // 3 minutes
            4 -> 120000L // 2 minutes
            5 -> 60000L  // 1 minute
            else -> 300000L
        }
    }

    override fun canActivate(player: ServerPlayer, level: Int): PowerActivationResult {
        // Check if genes are currently stolen - check NBT data
        if (hasStolenGenesActive(player)) {
            // Returned before any target check and before super.canActivate, so cancelling works
            // with nothing in view and skips the base-class checks.
            return PowerActivationResult.Success // Allow reactivation to cancel
        }

        // Check if there's a valid target
        val range = getRange(level)
        // executeActivation repeats this search and returns false if it finds nothing at that
        // point.
        val target = getLookTarget(player, range)

        if (target == null) {
            return PowerActivationResult.Failure(Component.m_237113_("No valid target in range!"))
        }

        // Check if target has genes
        val targetGenes = getTargetGenes(target, player)
        if (targetGenes.isEmpty()) {
            return PowerActivationResult.Failure(Component.m_237113_("Target has no genes to copy!"))
        }

        // Base-class checks run only after a target with at least one non-basic gene has been
        // found.
        return super.canActivate(player, level)
    }

    override fun executeActivation(player: ServerPlayer, level: Int): Boolean {
        // If the level is not a ServerLevel, activation fails before any data is changed.
        val serverLevel = player.m_9236_() as? ServerLevel ?: return false

        // Check if genes are currently stolen (second use - cancel early)
        if (hasStolenGenesActive(player)) {
            // Early cancel uses the same cleanup as timed expiry and still returns true as a
            // successful activation.
            expireStolenGenes(player)
            player.m_213846_(Component.m_237113_("§eStolen genes cancelled early!"))
            return true
        }

        // Find target
        val range = getRange(level)
        val target = getLookTarget(player, range) ?: return false

        // Get target's genes
        val targetGenes = getTargetGenes(target, player)
        if (targetGenes.isEmpty()) return false

        // Determine how many genes to steal based on level
        val maxGenes = getMaxGenesToSteal(level)
        // Shuffling before take gives a random subset; with fewer genes than the cap, all are
        // taken. Example: level 3 allows 2, so a target with five genes gives 2 random ones, and a
        // target with one gives just that one.
        val genesToSteal = targetGenes.shuffled().take(maxGenes)

        // Save original genes before stealing
        val originalGenes = GenesData.getGeneHolders(player).toList()
        // Stored under ORIGINAL_GENES_KEY; in this class it is only ever removed again, by
        // clearStolenGeneData.
        saveOriginalGenes(player, originalGenes)

        // Steal the genes
        val stolenGeneIds = mutableListOf<String>()
        genesToSteal.forEach { geneHolder ->
            GenesData.addGene(player, geneHolder)
            // Only holders bound to a registry key and not already owned get an id recorded, and
            // expiry removes exactly the ids recorded here.
            val resourceKey = geneHolder.m_203543_().orElse(null)
            if (resourceKey != null && originalGenes.none { it.m_203543_().orElse(null) == resourceKey }) {
                stolenGeneIds.add(resourceKey.m_135782_().toString())
            }
        }

        // Save stolen gene IDs to NBT
        saveStolenGenes(player, stolenGeneIds)

        // Set expiration time (duration based on level)
        val duration = getGeneDuration(level)
        // Expiry is a System.currentTimeMillis timestamp, so remaining time is measured in real
        // time rather than in game ticks.
        setPowerData(player, EXPIRATION_KEY, System.currentTimeMillis() + duration)
        // This flag routes later activations to the cancel path and lets tick run its expiry
        // check.
        setPowerData(player, ACTIVE_KEY, true)

        // Spawn particle effects between target and player
        spawnStealParticles(serverLevel, player, target)

        // Play sound effect
        serverLevel.m_5594_(
            null,
            player.m_20183_(),
            ModSounds.GENE_EATER.get(),
            net.minecraft.sounds.SoundSource.PLAYERS,
            1.0f,
            1.0f
        )

        // Get target name
        val targetName = if (target is ServerPlayer) {
            target.m_7755_().string
        } else {
            target.m_6095_().m_20676_().string
        }

        // Format duration for display
        val durationMinutes = duration / 60000
        // Example: 180000 ms gives 3 minutes and 0 seconds, so the text is "3 minutes"; 90000
        // would give "1m 30s".
        val durationSeconds = (duration % 60000) / 1000
        val durationText = if (durationSeconds > 0) {
            "${durationMinutes}m ${durationSeconds}s"
        } else {
            "$durationMinutes minutes"
        }

        // Get gene names for display
        val geneNames = genesToSteal.mapNotNull { geneHolder ->
            val key = geneHolder.m_203543_().orElse(null)
            // The display name is built from the registry path, so "some_gene" becomes "Some
            // gene". Holders without a key are dropped here, and genes the player already owned
            // are still listed, unlike in stolenGeneIds.
            val path = key?.m_135782_()?.m_135815_()
            path?.replace("_", " ")?.replaceFirstChar { it.uppercase() }
        }

        // Send feedback messages
        player.m_213846_(Component.m_237113_("§a✦ Gene Eater: §fCopied genes from §e$targetName"))
        player.m_213846_(Component.m_237113_("§7Duration: §b$durationText"))
        if (geneNames.isNotEmpty()) {
            player.m_213846_(Component.m_237113_("§7Obtained: §d${geneNames.joinToString("§7, §d")}"))
        }

        return true
    }

    override fun tick(player: ServerPlayer, level: Int) {
        // Without the active flag nothing else is read, so players with no copied genes cost one
        // lookup per tick.
        if (!hasStolenGenesActive(player)) return

        val expirationTime = getPowerDataLong(player, EXPIRATION_KEY, 0)
        // A missing timestamp reads as 0, and then this method never expires the genes; only a
        // second activation clears them.
        if (expirationTime <= 0) return

        val timeRemaining = expirationTime - System.currentTimeMillis()

        // Warning message 10 seconds before expiration
        if (timeRemaining in 9000..11000 && player.m_9236_().m_46467_() % 20 == 0L) {
            player.m_213846_(Component.m_237113_("§eStolen genes expiring in 10 seconds!"))
        }

        // Check if genes should expire
        if (System.currentTimeMillis() >= expirationTime) {
            expireStolenGenes(player)
        }
    }

    /**
     * Expire stolen genes
     */
    private fun expireStolenGenes(player: ServerPlayer) {
        // Load stolen gene IDs from NBT
        val stolenGeneIds = loadStolenGenes(player)

        // Remove stolen genes
        val registries = player.m_9236_().m_9598_()
        // Only ids recorded at activation are removed, so a gene the player owned before stays
        // even if the same gene was copied. Ids that ModGenes cannot resolve are skipped silently.
        stolenGeneIds.forEach { geneId ->
            val resourceLocation = ResourceLocation.parse(geneId)
            val geneHolder = ModGenes.fromResourceLocation(registries, resourceLocation)
            if (geneHolder != null) {
                GenesData.removeGene(player, geneHolder)
            }
        }

        // Clear power data
        clearStolenGeneData(player)

        // Sent on both timed expiry and early cancel, since both paths call this method.
        player.m_213846_(Component.m_237113_("§cStolen genes have expired!"))
        (player.m_9236_() as? ServerLevel)?.m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_12018_,
            net.minecraft.sounds.SoundSource.PLAYERS,
            1.0f,
            0.8f
        )
    }

    /**
     * Get target entity player is looking at
     */
    private fun getLookTarget(player: ServerPlayer, range: Double): LivingEntity? {
        val eyePos = player.m_20299_(1.0f)
        val lookVec = player.m_20154_()
        // The segment runs range blocks from the eye along the look vector, and the search is
        // bounded by the player's box swept along that same vector.
        val endPos = eyePos.m_82549_(lookVec.m_82490_(range))

        // Create bounding box along look direction
        val box = player.m_20191_()
            .m_82369_(lookVec.m_82490_(range))
            .m_82400_(2.0)

        // The last argument is the squared maximum distance
        val hitResult = net.minecraft.world.entity.projectile.ProjectileUtil.m_37287_(
            player,
            eyePos,
            endPos,
            box,
            { entity -> entity is LivingEntity && entity != player },
            range * range
        )

        // Null when nothing is hit or the hit entity is not living; the filter passed above
        // already excludes the player.
        return hitResult?.m_82443_() as? LivingEntity
    }

    /**
     * Get genes from target entity
     */
    private fun getTargetGenes(target: LivingEntity, player: ServerPlayer): List<net.minecraft.core.Holder<melvelio.mods.geneticscompoundvedition.gene.Gene>> {
        // Players give their current gene holders, including genes they are holding only
        // temporarily. Mobs give the keys of their entity type's weight map, so the weights are
        // ignored and every listed gene is equally likely.
        return when (target) {
            is ServerPlayer -> {
                GenesData.getGeneHolders(target).toList()
            }
            else -> {
                // For mobs, get their innate genes
                val registries = player.m_9236_().m_9598_()
                val genes = EntityGenes.getGeneHolderWeights(target.m_6095_(), registries)
                genes.keys.toList()
            }
        }.filter { geneHolder ->
            // Filter out basic gene
            val key = geneHolder.m_203543_().orElse(null)
            val path = key?.m_135782_()?.m_135815_()
            // Any holder whose path is "basic" is dropped, whatever its namespace; holders without
            // a key have a null path and are kept.
            path != "basic"
        }
    }

    /**
     * Visual effect when stealing genes
     */
    private fun spawnStealParticles(level: ServerLevel, player: ServerPlayer, target: LivingEntity) {
        val steps = 10
        val targetPos = target.m_146892_()
        val playerPos = player.m_146892_()
        // direction is one tenth of the vector from target to player, and the loop runs 0..steps
        // inclusive, giving 11 points. Example: 5 blocks apart gives one point every 0.5 blocks,
        // with both end positions included.
        val direction = playerPos.m_82546_(targetPos).m_82490_(1.0 / steps)

        for (i in 0..steps) {
            val pos = targetPos.m_82549_(direction.m_82490_(i.toDouble()))
            level.m_8767_(
                ParticleTypes.f_123809_,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                5, // Count
                0.1, 0.1, 0.1, // Spread
                0.02 // Speed
            )
        }

        // Particle burst on player
        level.m_8767_(
            ParticleTypes.f_123767_,
            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
            20,
            0.3, 0.5, 0.3,
            0.1
        )
    }

    /**
     * Defaults to false when the key has never been written.
     */
    private fun hasStolenGenesActive(player: ServerPlayer): Boolean {
        return getPowerDataBoolean(player, ACTIVE_KEY, false)
    }

    private fun saveOriginalGenes(player: ServerPlayer, genes: List<net.minecraft.core.Holder<melvelio.mods.geneticscompoundvedition.gene.Gene>>) {
        // Each helper reads CompoundVData, edits powerData and writes it back on its own, so an
        // edit only reaches the player once setCompoundVData is called.
        val compoundVData = CompoundVData.getCompoundVData(player)
        val geneIds = net.minecraft.nbt.ListTag()
        genes.forEach { gene ->
            val key = gene.m_203543_().orElse(null)
            // Holders without a registry key are left out of the saved list.
            if (key != null) {
                geneIds.add(net.minecraft.nbt.StringTag.m_129297_(key.m_135782_().toString()))
            }
        }
        compoundVData.powerData.m_128365_(ORIGINAL_GENES_KEY, geneIds)
        CompoundVData.setCompoundVData(player, compoundVData)
    }

    private fun saveStolenGenes(player: ServerPlayer, geneIds: List<String>) {
        val compoundVData = CompoundVData.getCompoundVData(player)
        val list = net.minecraft.nbt.ListTag()
        geneIds.forEach { id ->
            list.add(net.minecraft.nbt.StringTag.m_129297_(id))
        }
        compoundVData.powerData.m_128365_(STOLEN_GENES_KEY, list)
        CompoundVData.setCompoundVData(player, compoundVData)
    }

    private fun loadStolenGenes(player: ServerPlayer): List<String> {
        val compoundVData = CompoundVData.getCompoundVData(player)
        val list = compoundVData.powerData.m_128437_(STOLEN_GENES_KEY, 8) // 8 = STRING tag type
        // The cast relies on the list being made of string tags, which saveStolenGenes is the one
        // to write.
        return list.map { (it as net.minecraft.nbt.StringTag).m_7916_() }
    }

    private fun clearStolenGeneData(player: ServerPlayer) {
        val compoundVData = CompoundVData.getCompoundVData(player)
        compoundVData.powerData.m_128473_(ORIGINAL_GENES_KEY)
        compoundVData.powerData.m_128473_(STOLEN_GENES_KEY)
        compoundVData.powerData.m_128473_(EXPIRATION_KEY)
        // The flag is set to false instead of being removed, so hasStolenGenesActive reads false
        // at once.
        compoundVData.powerData.m_128379_(ACTIVE_KEY, false)
        CompoundVData.setCompoundVData(player, compoundVData)
    }

    /**
     * Detection range
     */
    private fun getRange(level: Int): Double = when(level) {
        // Range in blocks; it is also squared in getLookTarget to give the distance limit for the
        // hit search.
        1 -> 4.0
        2 -> 6.0
        3 -> 8.0
        4 -> 9.0
        5 -> 10.0
        else -> 4.0
    }

    /**
     * Max genes to steal per use
     */
    private fun getMaxGenesToSteal(level: Int): Int = when(level) {
        // Levels 2 and 3 share a cap of 2; only levels 4 and 5 raise it further.
        1 -> 1  // 1 gene
        2 -> 2  // 2 genes
        3 -> 2  // 2 genes
        4 -> 3  // 3 genes
        5 -> 4  // 4 genes
        else -> 1
    }

    /**
     * How long stolen genes last (in milliseconds)
     */
    private fun getGeneDuration(level: Int): Long = when(level) {
        // Every entry is a whole number of minutes, so the duration text uses the plain "minutes"
        // form.
        1 -> 120000L  // 2 minutes
        2 -> 180000L  // 3 minutes
        3 -> 300000L  // 5 minutes
        4 -> 480000L  // 8 minutes
        5 -> 600000L  // 10 minutes
        else -> 120000L
    }

    companion object {
        /**
         * ACTIVE_KEY and EXPIRATION_KEY are written through setPowerData, while the two gene lists
         * are written directly into powerData; clearStolenGeneData handles all four.
         */
        private const val ACTIVE_KEY = "gene_eater_active"
        private const val ORIGINAL_GENES_KEY = "gene_eater_original_genes"
        private const val STOLEN_GENES_KEY = "gene_eater_stolen_genes"
        private const val EXPIRATION_KEY = "gene_eater_expiration"
    }
}
