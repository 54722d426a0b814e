/*
 * Runs a processing machine that acts as a serum modulator when its block state belongs to
 * ModBlocks.SERUM_MODULATOR, and as a serum synthesizer otherwise. It overrides the
 * ProcessingMachineEntity hooks: serverTick resets maxProgress, hasRecipe checks whether the
 * current slots form a valid recipe, and craftItem rebuilds the result, places it in the output
 * slot and spends the inputs. Synthesis turns the three input slots into a new serum vial that
 * replaces an empty vial in the output slot. Modulation either rolls a V plasmid attempt, extends
 * a lone V24 serum's duration, or writes a forced power and chance onto a serum from a fixed table
 * of two-item recipes. Both modes share one five-slot inventory, a stabilizer slot that raises
 * chances and loses one item per craft, and a minor-mode flag that is saved with the entity.
 */
package melvelio.mods.geneticscompoundvedition.block.block_entity

import java.util.function.IntSupplier
import melvelio.mods.geneticscompoundvedition.block.base.MachineBlock
import melvelio.mods.geneticscompoundvedition.block.base.ProcessingMachineEntity
import melvelio.mods.geneticscompoundvedition.compoundv.registry.ModPowers
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumType
import melvelio.mods.geneticscompoundvedition.compoundv.serum.CompoundVSerumUtil
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.item.PlasmidItem
import melvelio.mods.geneticscompoundvedition.item.SyringeItem
import melvelio.mods.geneticscompoundvedition.menu.serum_machine.SerumMachineMenu
import melvelio.mods.geneticscompoundvedition.registry.ModBlockEntityTypes
import melvelio.mods.geneticscompoundvedition.registry.ModBlocks
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModMenuTypes
import melvelio.mods.geneticscompoundvedition.util.ImprovedSimpleContainer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.alchemy.PotionUtils
import net.minecraft.world.item.alchemy.Potions
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.Vec3
import net.minecraftforge.items.IItemHandler
import net.minecraftforge.items.IItemHandlerModifiable
import net.minecraftforge.items.wrapper.RangedWrapper

class SerumMachineBlockEntity(pos: BlockPos, blockState: BlockState) : ProcessingMachineEntity(ModBlockEntityTypes.SERUM_MACHINE.get(), pos, blockState) {
    /**
     * Energy figures handed to the base class. At a transfer rate of 500, an empty buffer of 50000
     * needs 100 transfers to fill.
     */
    override val baseEnergyCostPerTick: IntSupplier = IntSupplier { 10 }
    override val maxEnergy: Int = 50000
    override val energyTransferRate: Int = 500

    /**
     * Only honoured on a modulator, through isMinorModeEnabled. When it is on, modulation accepts
     * only a COMPOUND_V_ONE serum and writes the secondary chance and forced power instead of the
     * primary ones.
     */
    var isMinorMode: Boolean = false
        get() =
            field
        /**
         * The setter only acts on a real change: it zeroes currentProgress, so a craft in progress
         * starts over under the new mode, then calls m_6596_. Assigning the current value again
         * keeps the progress.
         */
        internal set(value) {
            if (field != value) {
                field = value
                currentProgress = 0
                m_6596_()
            }
        }

    /**
     * The suppliers read maxProgress and currentProgress each time they are queried, so the menu
     * sees live values rather than the ones present at construction.
     */
    override val containerData: ContainerData by lazy { SerumMachineContainerData(this, energyStorage, IntSupplier { maxProgress }, IntSupplier { currentProgress }) }
    override val container: ImprovedSimpleContainer = SerumMachineContainer(this)
    /**
     * The lazy handler is first read by the inputHandler initializer below, and it wraps container
     * at that moment. Kotlin runs initializers in declaration order, so container must stay
     * declared above inputHandler.
     */
    override val itemHandler: IItemHandlerModifiable by lazy { SerumMachineItemHandler(this, container) }
    /**
     * The range runs from slot 0 up to, but not including, INVENTORY_SIZE (5). It therefore spans
     * all five slots, including OUTPUT_SLOT_INDEX and STABILIZER_SLOT_INDEX.
     */
    override val inputHandler: RangedWrapper = RangedWrapper(itemHandler, INPUT_LEFT_SLOT_INDEX, INVENTORY_SIZE)
    /**
     * The range runs from OUTPUT_SLOT_INDEX (1) up to, but not including, INVENTORY_SIZE - 3 (2),
     * so it exposes only the output slot.
     */
    override val outputHandler: RangedWrapper = RangedWrapper(itemHandler, OUTPUT_SLOT_INDEX, INVENTORY_SIZE - 3)

    /**
     * DOWN gets the output range unless it equals the side checked first. Every other side,
     * including a null direction, gets the input range, so the first branch and the final else
     * return the same handler.
     */
    override fun getItemHandler(direction: Direction?): IItemHandler? {
        val blockFacing = m_58900_().m_61143_(MachineBlock.H_FACING);
        if (direction == blockFacing.m_122424_()) {
            return inputHandler
        } else if (direction == Direction.DOWN) {
            return outputHandler
        } else {
            return inputHandler
        }
    }

    /**
     * One entity class serves two blocks. The menu type and the boolean passed to SerumMachineMenu
     * both come from the same block-state test that isModulator uses.
     */
    override fun m_7208_(containerId: Int, playerInventory: Inventory, player: Player): AbstractContainerMenu {
        val type = if (m_58900_().m_60713_(ModBlocks.SERUM_MODULATOR.get())) ModMenuTypes.SERUM_MODULATOR.get() else ModMenuTypes.SERUM_SYNTHETIZER.get()
        return SerumMachineMenu(
            type,
            containerId,
            playerInventory,
            container,
            containerData,
            m_58900_().m_60713_(ModBlocks.SERUM_MODULATOR.get())
        )
    }

    /**
     * Returns false for every input while the server config disables Compound V. A synthesizer's
     * room check on the output happens inside hasSynthesizerRecipe, through canAcceptOutput.
     */
    override fun hasRecipe(): Boolean {
        if (!ServerConfig.CONFIG.compoundVEnabled.get()) {
            return false
        }
        val output = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        if (isModulator()) {
            // The modulator refuses to start once the output stack's m_41613_ has reached its
            // m_41741_. This check runs before any recipe lookup.
            if (!output.m_41619_() && output.m_41613_() >= output.m_41741_()) {
                return false
            }
            return hasModulatorRecipe()
        }
        return hasSynthesizerRecipe()
    }

    /**
     * The result is built again here rather than reused from hasRecipe. Random parts are therefore
     * decided at craft time: the V plasmid success roll, and a V_ONE vial's buff count, which
     * getSynthesizerRecipe rolls again on each call.
     */
    override fun craftItem() {
        val result = if (isModulator()) {
            craftModulatorOutput()
        } else {
            craftSynthesizerOutput()
        }

        if (result.m_41619_()) {
            return
        }

        val currentOutput = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        // Checks room a second time with the actual result, because hasModulatorRecipe never
        // compares its output against the existing stack.
        if (!canAcceptOutput(currentOutput, result)) {
            return
        }

        // An empty vial in the output slot is replaced by the result
        if (currentOutput.m_41619_() || currentOutput.m_150930_(ModItems.EMPTY_VIAL.get())) {
            itemHandler.setStackInSlot(OUTPUT_SLOT_INDEX, result)
        } else {
            // Reached only when canAcceptOutput found the existing stack matching through
            // m_150942_ and the combined count within the limit. The existing stack is grown by
            // the result's count.
            currentOutput.m_41769_(result.m_41613_())
        }

        // Runs after the output is placed. craftModulatorOutput has already read the serum stack's
        // data, and the V plasmid case needs the final result to decide whether the plasmid is
        // kept.
        consumeInputsForOutput(result)
        // Within craftModulatorOutput, ORGANIC_MATTER comes only from a failed V plasmid roll.
        // This line therefore reports exactly that outcome.
        if (isModulator() && result.m_150930_(ModItems.ORGANIC_MATTER.get())) {
            notifyFailure("Serum modulation failed.")
        }
    }

    override fun serverTick() {
        // Recomputed on every tick before the base tick runs, so a new ticksPerBrew value applies
        // to the next comparison. For example, a ticksPerBrew of 200 gives a maxProgress of 400.
        maxProgress = IncubatorBlockEntity.ticksPerBrew * 2
        super.serverTick()
    }

    // Property form, as the container and item handler read it.
    @get:JvmName("isModulatorProperty") internal val isModulator get() = isModulator()

    /**
     * Reads the block state on each call, so the answer follows whichever block this entity
     * currently belongs to.
     */
    internal fun isModulator(): Boolean {
        return m_58900_().m_60713_(ModBlocks.SERUM_MODULATOR.get())
    }

    /**
     * Minor mode is ignored on a synthesizer even if the saved flag is true.
     */
    private fun isMinorModeEnabled(): Boolean {
        return isModulator() && isMinorMode
    }

    /**
     * Every SynthRecipe built in this class has requiresEmptyVial set to true. In practice, the
     * output slot must therefore hold an empty vial before synthesis can start.
     */
    private fun hasSynthesizerRecipe(): Boolean {
        val output = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        val recipe = getSynthesizerRecipe() ?: return false
        if (recipe.requiresEmptyVial) {
            // Exactly one vial is required. For example, an output slot holding two empty vials
            // blocks synthesis.
            if (!output.m_150930_(ModItems.EMPTY_VIAL.get()) || output.m_41613_() != 1) {
                return false
            }
        }
        return canAcceptOutput(output, recipe.output)
    }

    /**
     * Tries the recipes in the same order craftModulatorOutput builds them: V plasmid, gene
     * recipe, V24 extension, then table recipe. A change to one method must be mirrored in the
     * other, or the machine will run and craft nothing.
     */
    private fun hasModulatorRecipe(): Boolean {
        val inputs = getInputStacks()
        if (isVPlasmidRecipe(inputs)) {
            return true
        }
        if (getGeneRecipeOutput(inputs) != null) {
            return true
        }
        // In minor mode, the first serum found must be COMPOUND_V_ONE. Any other serum type stops
        // modulation here.
        if (isMinorModeEnabled()) {
            val serum = getSerumInput() ?: return false
            if (!serum.second.m_150930_(ModItems.COMPOUND_V_ONE.get())) {
                return false
            }
        }
        val serum = getSerumInput() ?: return false
        // Extra inputs are found by slot index rather than by item. A second serum in another slot
        // therefore counts as an extra ingredient, and empty slots are dropped.
        val extraInputs = getInputSlots()
            .filter { it.first != serum.first }
            .map { it.second }
            .filterNot { it.m_41619_() }
        // A lone V24 serum can be extended to the next longer duration
        if (!isMinorModeEnabled() && extraInputs.isEmpty() && serum.second.m_150930_(ModItems.COMPOUND_V24.get())) {
            val currentDuration = CompoundVSerumUtil.getDurationSeconds(
                serum.second,
                CompoundVSerumType.V24.defaultDurationSeconds ?: 60,
            )
            // True while the list holds any duration longer than the current one. For example, if
            // the list held 60, 120 and 300 and the vial read 300, no value is larger and the
            // machine will not start. A vial with no stored duration is read as the V24 default,
            // or as 60 if that default is null.
            return CompoundVSerumUtil.V24_DURATIONS_SECONDS.any { it > currentDuration }
        }
        // The table recipes use exactly two ingredients, so one extra item, or a lone non-V24
        // serum, does not qualify.
        if (extraInputs.size != 2) {
            return false
        }
        val serumType = CompoundVSerumUtil.getTypeFromVial(serum.second)
        // The serum type only matters for the V_ONE-only power filter inside findModulatorRecipe.
        return findModulatorRecipe(extraInputs[0], extraInputs[1], isMinorModeEnabled(), serumType) != null
    }

    /**
     * Unlike hasSynthesizerRecipe, this method does not check the vial count. It relies on
     * hasRecipe having passed first. The returned stack is freshly built by getSynthesizerRecipe.
     */
    private fun craftSynthesizerOutput(): ItemStack {
        val output = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
        val recipe = getSynthesizerRecipe() ?: return ItemStack.f_41583_
        if (recipe.requiresEmptyVial && !output.m_150930_(ModItems.EMPTY_VIAL.get())) {
            return ItemStack.f_41583_
        }
        return recipe.output
    }

    private fun craftModulatorOutput(): ItemStack {
        val inputs = getInputStacks()
        if (isVPlasmidRecipe(inputs)) {
            val successChance = ServerConfig.CONFIG.plasmidVSuccess.get().toFloat().coerceIn(0.0f, 1.0f)
            // Without a level the roll is 0f. Because the test is strictly less-than, such a roll
            // succeeds whenever the chance is above 0. For example, with a chance of 0.3, a roll
            // of 0.25 yields PLASMID_V and a roll of 0.3 yields ORGANIC_MATTER.
            val random = f_58857_?.f_46441_?.m_188501_() ?: 0f
            val success = random < successChance
            return if (success) {
                ItemStack(ModItems.PLASMID_V.get())
            } else {
                ItemStack(ModItems.ORGANIC_MATTER.get())
            }
        }
        val geneOutput = getGeneRecipeOutput(inputs)
        if (geneOutput != null) {
            return geneOutput
        }

        val serum = getSerumInput() ?: return ItemStack.f_41583_
        val serumStack = serum.second
        if (isMinorModeEnabled() && !serumStack.m_150930_(ModItems.COMPOUND_V_ONE.get())) {
            return ItemStack.f_41583_
        }
        val extraInputs = getInputSlots()
            .filter { it.first != serum.first }
            .map { it.second }
            .filterNot { it.m_41619_() }
        if (!isMinorModeEnabled() && extraInputs.isEmpty() && serumStack.m_150930_(ModItems.COMPOUND_V24.get())) {
            val currentDuration = CompoundVSerumUtil.getDurationSeconds(
                serumStack,
                CompoundVSerumType.V24.defaultDurationSeconds ?: 60,
            )
            // Picks the first listed value greater than the current one, so the list's order
            // decides the step. For example, with 60, 120 and 300 listed, a vial at 60 becomes
            // 120, not 300.
            val nextDuration = CompoundVSerumUtil.V24_DURATIONS_SECONDS.firstOrNull { it > currentDuration }
            if (nextDuration != null) {
                val output = serumStack.m_41777_()
                CompoundVSerumUtil.setDurationSeconds(output, nextDuration)
                return output
            }
            return ItemStack.f_41583_
        }
        if (extraInputs.size != 2) {
            return ItemStack.f_41583_
        }
        val serumType = CompoundVSerumUtil.getTypeFromVial(serumStack)
        val recipe = findModulatorRecipe(
            extraInputs[0],
            extraInputs[1],
            isMinorModeEnabled(),
            serumType,
        ) ?: return ItemStack.f_41583_
        val output = serumStack.m_41777_()
        val stabilizerStack = itemHandler.getStackInSlot(STABILIZER_SLOT_INDEX)
        val stabilizerCount = if (stabilizerStack.m_150930_(ModItems.COMPOUND_V_STABILIZER.get())) {
            stabilizerStack.m_41613_()
        } else {
            0
        }
        // The stabilizer count is capped at 10. For example, with a configured bonus of 0.03 and
        // 12 stabilizers, the bonus is 10 × 0.03 = 0.3. With a base of 0.6 the chance becomes 0.9,
        // while a base of 0.8 would reach 1.1 and be clamped to 1.0.
        val stabilizerBonus = (minOf(stabilizerCount, 10).toFloat()) * ServerConfig.CONFIG.modulatorStabilizerBonus.get().toFloat()
        val modulationChance = (ServerConfig.CONFIG.modulatorBaseSuccess.get().toFloat() + stabilizerBonus).coerceIn(0.0f, 1.0f)
        // Minor mode writes the secondary fields, so a serum's primary modulation stays as it was.
        if (isMinorModeEnabled()) {
            CompoundVSerumUtil.setSecondaryModulationChance(output, modulationChance)
            CompoundVSerumUtil.setSecondaryForcedPower(output, recipe.powerId)
        } else {
            CompoundVSerumUtil.setModulationChance(output, modulationChance)
            CompoundVSerumUtil.setForcedPower(output, recipe.powerId)
        }
        return output
    }

    /**
     * Scans left, middle, then right, and returns the first slot whose stack has a serum type,
     * along with its index. Later serums become extra inputs.
     */
    private fun getSerumInput(): Pair<Int, ItemStack>? {
        return getInputSlots().firstOrNull { CompoundVSerumUtil.getTypeFromVial(it.second) != null }
    }

    /**
     * Same slots in the same order as getInputSlots, without the indices. The recipe checks that
     * only care about presence use this form.
     */
    private fun getInputStacks(): List<ItemStack> {
        return listOf(
            itemHandler.getStackInSlot(INPUT_LEFT_SLOT_INDEX),
            itemHandler.getStackInSlot(INPUT_MIDDLE_SLOT_INDEX),
            itemHandler.getStackInSlot(INPUT_RIGHT_SLOT_INDEX),
        )
    }

    private fun getInputSlots(): List<Pair<Int, ItemStack>> {
        return listOf(
            Pair(INPUT_LEFT_SLOT_INDEX, itemHandler.getStackInSlot(INPUT_LEFT_SLOT_INDEX)),
            Pair(INPUT_MIDDLE_SLOT_INDEX, itemHandler.getStackInSlot(INPUT_MIDDLE_SLOT_INDEX)),
            Pair(INPUT_RIGHT_SLOT_INDEX, itemHandler.getStackInSlot(INPUT_RIGHT_SLOT_INDEX)),
        )
    }

    /**
     * An empty slot or an empty vial always accepts, because craftItem replaces either one
     * outright rather than merging into it.
     */
    private fun canAcceptOutput(existing: ItemStack, output: ItemStack): Boolean {
        if (existing.m_41619_()) {
            return true
        }
        if (existing.m_150930_(ModItems.EMPTY_VIAL.get())) {
            return true
        }
        // Any other existing stack must pass m_150942_ against the result before counts are
        // compared.
        if (!ItemStack.m_150942_(existing, output)) {
            return false
        }
        // For example, an existing stack of 14 with a result of 1 and an m_41741_ of 16 gives 15,
        // which fits. An existing stack of 16 does not.
        return existing.m_41613_() + output.m_41613_() <= existing.m_41741_()
    }

    /**
     * Returns the first table entry that matches the pair and passes the filters, so list order
     * decides between entries that share ingredients. A null serumType counts as not V_ONE.
     */
    private fun findModulatorRecipe(left: ItemStack, right: ItemStack, secondaryOnly: Boolean, serumType: CompoundVSerumType? = null): ModulatorRecipe? {
        val vOneOnlyPowers = ServerConfig.CONFIG.vOneOnlyPowers.get()
        return MODULATOR_RECIPES.firstOrNull {
            if (!it.matches(left, right)) return@firstOrNull false
            if (secondaryOnly) {
                if (PowerRegistry.isSecondaryBlacklisted(it.powerId)) {
                    return@firstOrNull false
                }
            } else {
                if (PowerRegistry.isPrimaryBlacklisted(it.powerId)) {
                    return@firstOrNull false
                }
                // V_ONE-only powers are listed in config as strings and compared against
                // powerId.toString(). Such a power can only be forced as a primary power onto a
                // V_ONE serum.
                if (serumType != CompoundVSerumType.V_ONE && vOneOnlyPowers.contains(it.powerId.toString())) {
                    return@firstOrNull false
                }
            }
            // Primary mode accepts any entry that reaches this point. Secondary mode also requires
            // the power to be registered as a secondary power.
            if (!secondaryOnly) return@firstOrNull true
            PowerRegistry.isSecondaryPowerId(it.powerId)
        }
    }

    /**
     * Builds a new output stack and chance on every call, including the calls made from hasRecipe.
     * The three recipes are tried in order: serum vial, remover vial, stabilizer.
     */
    private fun getSynthesizerRecipe(): SynthRecipe? {
        val inputs = getInputStacks()
        val hasLapis = inputs.any { it.m_150930_(Items.f_41854_) }
        val hasPlasmidV = inputs.any { it.m_150930_(ModItems.PLASMID_V.get()) }
        if (hasLapis && hasPlasmidV) {
            // When several selector items are present, the first branch wins. For example, inputs
            // holding Items.f_220224_ and Items.f_42585_ produce a V_ONE vial. With no selector
            // present, no recipe is found at all, even though the later recipes are not tried.
            val type = when {
                inputs.any { it.m_150930_(Items.f_220224_) } -> CompoundVSerumType.V_ONE
                inputs.any { it.m_150930_(Items.f_42585_) } -> CompoundVSerumType.V24
                inputs.any { it.m_150930_(Items.f_42415_) } -> CompoundVSerumType.COMPOUND_V
                else -> return null
            }
            val output = ItemStack(when (type) {
                CompoundVSerumType.COMPOUND_V -> ModItems.COMPOUND_VIAL.get()
                CompoundVSerumType.V24 -> ModItems.COMPOUND_V24.get()
                CompoundVSerumType.V_ONE -> ModItems.COMPOUND_V_ONE.get()
            })
            CompoundVSerumUtil.setType(output, type)
            val stabilizerStack = itemHandler.getStackInSlot(STABILIZER_SLOT_INDEX)
            val stabilizerCount = if (stabilizerStack.m_150930_(ModItems.COMPOUND_V_STABILIZER.get())) {
                stabilizerStack.m_41613_()
            } else {
                0
            }
            // The synthesizer uses a fixed 0.05 per stabilizer, unlike the modulator's configured
            // bonus. For example, 4 stabilizers with a base of 0.5 give 0.7, and 15 stabilizers
            // are capped at 10 for a bonus of 0.5.
            val stabilizerBonus = (minOf(stabilizerCount, 10)).toFloat() * 0.05f
            val baseChance = when (type) {
                CompoundVSerumType.COMPOUND_V -> ServerConfig.CONFIG.injectionSuccessCompound.get().toFloat()
                CompoundVSerumType.V24 -> ServerConfig.CONFIG.injectionSuccessV24.get().toFloat()
                CompoundVSerumType.V_ONE -> ServerConfig.CONFIG.injectionSuccessVOne.get().toFloat()
            }
            val successChance = (baseChance + stabilizerBonus).coerceIn(0.0f, 1.0f)
            CompoundVSerumUtil.setSuccessChance(output, successChance)
            if (type == CompoundVSerumType.V24) {
                CompoundVSerumUtil.setDurationSeconds(
                    output,
                    type.defaultDurationSeconds ?: 60,
                )
            }
            if (type == CompoundVSerumType.V_ONE) {
                // Rolled again on each call, so the count shown while checking can differ from the
                // one that is crafted.
                val buffCount = (1..3).random()
                CompoundVSerumUtil.setVOneBuffCount(output, buffCount)
            }
            return SynthRecipe(output, true)
        }

        // Here COMPOUND_V_STABILIZER is an input ingredient. A stabilizer in STABILIZER_SLOT_INDEX
        // is separate and is also spent by consumeInputsForOutput.
        if (inputs.any { it.m_150930_(Items.f_42153_) }
            && inputs.any { it.m_150930_(ModItems.ANTI_PLASMID.get()) }
            && inputs.any { it.m_150930_(ModItems.COMPOUND_V_STABILIZER.get()) }) {
            val output = ItemStack(ModItems.COMPOUND_V_REMOVER_VIAL.get())
            return SynthRecipe(output, true)
        }

        if (inputs.any { it.m_150930_(Items.f_42153_) }
            && inputs.any { it.m_150930_(Items.f_42417_) }
            && inputs.any { it.m_150930_(Items.f_151049_) }) {
            val output = ItemStack(ModItems.COMPOUND_V_STABILIZER.get())
            return SynthRecipe(output, true)
        }
        return null
    }

    /**
     * All three slots must be filled with a PLASMID, the hasBlazeRod item and a SYRINGE or
     * METAL_SYRINGE holding blood, in any order. Whether the plasmid carries a gene is not checked
     * here.
     */
    private fun isVPlasmidRecipe(inputs: List<ItemStack>): Boolean {
        if (inputs.any { it.m_41619_() }) {
            return false
        }
        val hasPlasmid = inputs.any { it.m_150930_(ModItems.PLASMID.get()) }
        val hasBlazeRod = inputs.any { it.m_150930_(Items.f_42585_) }
        val hasBloodSyringe = inputs.any {
            (it.m_150930_(ModItems.SYRINGE.get()) || it.m_150930_(ModItems.METAL_SYRINGE.get())) &&
                SyringeItem.hasBlood(it)
        }
        return hasPlasmid && hasBlazeRod && hasBloodSyringe
    }

    private fun getGeneRecipeOutput(inputs: List<ItemStack>): ItemStack? {
        if (inputs.any { it.m_41619_() }) {
            return null
        }

        val hasPlasmidV = inputs.any { it.m_150930_(ModItems.PLASMID_V.get()) }
        if (!hasPlasmidV) {
            return null
        }

        return null
    }

    /**
     * Only acts on a ServerLevel. The message is sent to each player of that level within the
     * squared distance of 64 from the block's center.
     */
    private fun notifyFailure(message: String) {
        val serverLevel = f_58857_ as? ServerLevel ?: return
        val center = Vec3.m_82512_(f_58858_)
        // Only players within 8 blocks are told
        for (player in serverLevel.m_6907_()) {
            if (player.m_20238_(center) <= 64.0) {
                player.m_213846_(Component.m_237113_(message))
            }
        }
    }

    /**
     * Called from craftItem after the output is placed. It recomputes the V plasmid check from the
     * still-unspent inputs, so it sees the same slots that produced the result.
     */
    private fun consumeInputsForOutput(output: ItemStack) {
        val inputs = getInputSlots()
        // The serum slot is only tracked on a modulator. A synthesizer never treats any slot as a
        // serum.
        val serumIndex = if (isModulator()) getSerumInput()?.first else null
        val isVPlasmidRecipe = isModulator() && isVPlasmidRecipe(inputs.map { it.second })
        // A failed V plasmid attempt leaves the empty plasmid in place
        val keepPlasmid = isVPlasmidRecipe && output.m_150930_(ModItems.ORGANIC_MATTER.get())

        // Each non-empty input slot loses one item, except the kept plasmid and the emptied blood
        // syringe. For example, a table recipe spends the serum and both ingredients, and a V24
        // extension spends just the serum.
        for ((index, stack) in inputs) {
            if (stack.m_41619_()) {
                continue
            }
            val isSerumSlot = serumIndex != null && index == serumIndex
            if (isModulator()) {
                if (keepPlasmid && stack.m_150930_(ModItems.PLASMID.get()) && !PlasmidItem.hasGene(stack)) {
                    continue
                }
                val isSyringe = stack.m_150930_(ModItems.SYRINGE.get()) || stack.m_150930_(ModItems.METAL_SYRINGE.get())
                if (isVPlasmidRecipe && isSyringe && SyringeItem.hasBlood(stack)) {
                    // The blood syringe is emptied instead of consumed
                    SyringeItem.setEntity(stack, null)
                    SyringeItem.setContaminated(stack, false)
                    continue
                }
                if (isSerumSlot || !stack.m_41619_()) {
                    stack.m_41774_(1)
                }
            } else {
                if (stack.m_150930_(ModItems.EMPTY_VIAL.get())) {
                    stack.m_41774_(1)
                } else {
                    stack.m_41774_(1)
                }
            }
        }

        if (!isModulator()) {
            val output = itemHandler.getStackInSlot(OUTPUT_SLOT_INDEX)
            if (output.m_150930_(ModItems.EMPTY_VIAL.get())) {
                output.m_41774_(1)
            }
        }

        // One stabilizer is spent per craft in both modes, whether or not the recipe used its
        // bonus, such as a V plasmid attempt or a V24 extension.
        val stabilizerStack = itemHandler.getStackInSlot(STABILIZER_SLOT_INDEX)
        if (!stabilizerStack.m_41619_() && stabilizerStack.m_150930_(ModItems.COMPOUND_V_STABILIZER.get())) {
            stabilizerStack.m_41774_(1)
        }
    }

    override fun m_183515_(tag: CompoundTag) {
        super.m_183515_(tag)
        // Only the mode flag is added here. Any other saved state comes from the base class's
        // m_183515_.
        tag.m_128379_(IS_MINOR_MODE_TAG, isMinorMode)
    }

    /**
     * Assigning isMinorMode goes through the custom setter, which zeroes currentProgress on a
     * change. The progress loaded by the base class is saved first and restored afterwards, so
     * reloading a minor-mode machine keeps its craft in progress.
     */
    override fun m_142466_(tag: CompoundTag) {
        super.m_142466_(tag)
        val loadedProgress = currentProgress
        isMinorMode = tag.m_128471_(IS_MINOR_MODE_TAG)
        currentProgress = loadedProgress
    }

    companion object {
        const val IS_MINOR_MODE_TAG = "IsMinorMode"
        /**
         * Slot layout: 0 is the left input, 1 the output, 2 the middle input, 3 the right input
         * and 4 the stabilizer. The output slot sits between the input slots, which is why the
         * input range covers it.
         */
        const val INVENTORY_SIZE = 5
        const val INPUT_LEFT_SLOT_INDEX = 0
        const val OUTPUT_SLOT_INDEX = 1
        const val INPUT_MIDDLE_SLOT_INDEX = 2
        const val INPUT_RIGHT_SLOT_INDEX = 3
        const val STABILIZER_SLOT_INDEX = 4
        /**
         * The minor-mode flag takes the last of the seven container data entries, at index 6.
         */
        const val CONTAINER_DATA_SIZE = 7
        const val IS_MINOR_MODE_INDEX = 6

        /**
         * A single Items.f_42589_ stack carrying Potions.f_43587_, shared by the LIFE_ENJOYER
         * entry. stackMatches compares its potion data, not just its item.
         */
        private val REGEN_POTION: ItemStack = ItemStack(Items.f_42589_).also {
            PotionUtils.m_43549_(it, Potions.f_43587_)
        }
        /**
         * Entries are searched in this order, and matching ignores left and right. The INTANGIBLE
         * entry uses the same two items as the later GLASS_PATH entry, so GLASS_PATH is chosen
         * only when INTANGIBLE is rejected by the blacklist or mode filters. The STYLIST entry
         * needs its one item in both extra slots.
         */
        private val MODULATOR_RECIPES = listOf(
            ModulatorRecipe(
                ItemStack(Items.f_41913_),
                ItemStack(Items.f_42648_),
                ModPowers.SUPER_JUMP.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42656_),
                ItemStack(Items.f_42518_),
                ModPowers.CLONE.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42585_),
                ItemStack(Items.f_42586_),
                ModPowers.LASER_EYES.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42390_),
                ItemStack(Items.f_42146_),
                ModPowers.SUPER_STRENGTH.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42584_),
                ItemStack(Items.f_151059_),
                ModPowers.BLINK.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42741_),
                ItemStack(Items.f_42714_),
                ModPowers.FLIGHT.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42714_),
                ItemStack(Items.f_41904_),
                ModPowers.INTANGIBLE.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42584_),
                ItemStack(Items.f_151049_),
                ModPowers.SWAP_POSITION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42501_),
                ItemStack(Items.f_42648_),
                ModPowers.SUPER_SPEED.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42524_),
                ItemStack(Items.f_220224_),
                ModPowers.REWIND.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_151059_),
                ItemStack(Items.f_42522_),
                ModPowers.ENTITY_TRACKER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42499_),
                ItemStack(Items.f_42799_),
                ModPowers.GREEN_THUMB.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42454_),
                ItemStack(Items.f_42498_),
                ModPowers.MOB_CAMOUFLAGE.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42592_),
                ItemStack(Items.f_42590_),
                ModPowers.INVISIBILITY.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42094_),
                ItemStack(Items.f_41980_),
                ModPowers.WATER_WALKING.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42584_),
                ItemStack(Items.f_41996_),
                ModPowers.TELEKINESIS.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42524_),
                ItemStack(Items.f_42403_),
                ModPowers.NIGHT_FURY.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42524_),
                ItemStack(Items.f_42686_),
                ModPowers.STOP_TIME.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_220219_),
                ItemStack(Items.f_41859_),
                ModPowers.OI.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_41984_),
                ItemStack(Items.f_41859_),
                ModPowers.CUSTOM_OI.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42155_),
                ItemStack(Items.f_41902_),
                ModPowers.COPY.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42146_),
                ItemStack(Items.f_42402_),
                ModPowers.DENSITY_CONTROL.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42436_),
                ItemStack(Items.f_42502_),
                ModPowers.FOOD_ENJOYER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42447_),
                ItemStack(Items.f_42153_),
                ModPowers.HYDROKINESIS.id
            ),
            ModulatorRecipe(
                REGEN_POTION,
                ItemStack(Items.f_41913_),
                ModPowers.LIFE_ENJOYER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42655_),
                ItemStack(Items.f_42153_),
                ModPowers.MIND_CONTROL.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42448_),
                ItemStack(Items.f_42613_),
                ModPowers.PYROKINESIS.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42083_),
                ItemStack(Items.f_42522_),
                ModPowers.REALITY_WARP.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42616_),
                ItemStack(Items.f_42692_),
                ModPowers.REVERSE_LOGIC.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42574_),
                ItemStack(Items.f_42574_),
                ModPowers.STYLIST.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42524_),
                ItemStack(Items.f_42350_),
                ModPowers.TEMPORAL_DISPLACEMENT.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42524_),
                ItemStack(Items.f_42545_),
                ModPowers.TIME_TRAVEL.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42351_),
                ItemStack(Items.f_41912_),
                ModPowers.WILD_CARD.id
            ),
            ModulatorRecipe(
                ItemStack(ModItems.DNA_HELIX.get()),
                ItemStack(Items.f_42518_),
                ModPowers.MOB_DUPLICATION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_220224_),
                ItemStack(Items.f_42518_),
                ModPowers.ITEM_DUPLICATION.id
            ),
            ModulatorRecipe(
                ItemStack(ModItems.CELL.get()),
                ItemStack(Items.f_42155_),
                ModPowers.COMPRESS.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_151041_),
                ItemStack(Items.f_42415_),
                ModPowers.ELECTROKINESIS.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42748_),
                ItemStack(Items.f_42584_),
                ModPowers.POCKET_DIMENSION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42364_),
                ItemStack(Items.f_151049_),
                ModPowers.POWERPLEX.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42437_),
                ItemStack(Items.f_42747_),
                ModPowers.REGENERATION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42584_),
                ItemStack(Items.f_42740_),
                ModPowers.PROJECTILE_DEFLECTION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42747_),
                ItemStack(Items.f_220224_),
                ModPowers.REVIVE_JOKER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_220194_),
                ItemStack(Items.f_41999_),
                ModPowers.PROPAGATION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42545_),
                ItemStack(Items.f_42436_),
                ModPowers.CROWD_POWER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_41859_),
                ItemStack(Items.f_42701_),
                ModPowers.MUSIC_ENJOYER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_41913_),
                ItemStack(Items.f_42415_),
                ModPowers.MOLECULAR_MIMIC.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_41904_),
                ItemStack(Items.f_42714_),
                ModPowers.GLASS_PATH.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_151049_),
                ItemStack(Items.f_220224_),
                ModPowers.PSYCHIC_LINK.id
            ),
            ModulatorRecipe(
                ItemStack(ModItems.DNA_HELIX.get()),
                ItemStack(Items.f_42436_),
                ModPowers.GENE_EATER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42049_),
                ItemStack(Items.f_42714_),
                ModPowers.ASTRAL_PROJECTION.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42584_),
                ItemStack(Items.f_42454_),
                ModPowers.HUGHIE_TELEPORT.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42403_),
                ItemStack(Items.f_42484_),
                ModPowers.STUN.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42383_),
                ItemStack(Items.f_42677_),
                ModPowers.DAMAGE_CONTROL.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42389_),
                ItemStack(Items.f_42501_),
                ModPowers.MOLE.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42583_),
                ItemStack(Items.f_42383_),
                ModPowers.BLOOD_WEAPON.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_151059_),
                ItemStack(Items.f_42517_),
                ModPowers.TELEPATHY.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42110_),
                ItemStack(Items.f_42516_),
                ModPowers.TRADE_OFFER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_151056_),
                ItemStack(Items.f_42677_),
                ModPowers.GLOWING_EYES.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42363_),
                ItemStack(Items.f_42452_),
                ModPowers.CRYO_BREATH.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42411_),
                ItemStack(Items.f_42402_),
                ModPowers.EAGLE_ARCHER.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_41913_),
                ItemStack(Items.f_42754_),
                ModPowers.SOLDIER_BOY.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42592_),
                ItemStack(Items.f_42525_),
                ModPowers.RADIOACTIVITY_FIELD.id
            ),
            ModulatorRecipe(
                ItemStack(Items.f_42648_),
                ItemStack(Items.f_42471_),
                ModPowers.PRIMATE_FEET.id
            )
        )
    }

    /**
     * A two-ingredient recipe mapped to the power written onto the serum. Only the stack's item
     * matters when matching, apart from the potion check.
     */
    private data class ModulatorRecipe(
        val left: ItemStack,
        val right: ItemStack,
        val powerId: ResourceLocation,
    ) {
        /**
         * Compares the input only against recipeStack.m_41720_, so other stack data is ignored
         * unless the recipe stack is Items.f_42589_.
         */
        private fun stackMatches(input: ItemStack, recipeStack: ItemStack): Boolean {
            if (!input.m_150930_(recipeStack.m_41720_())) {
                return false
            }
            // Potions must also match the potion type
            if (recipeStack.m_150930_(Items.f_42589_)) {
                return PotionUtils.m_43579_(input) == PotionUtils.m_43579_(recipeStack)
            }
            return true
        }

        /**
         * Accepts the pair in either order. For example, slots holding Items.f_42648_ and
         * Items.f_41913_ match the SUPER_JUMP entry just as the reverse order does.
         */
        fun matches(a: ItemStack, b: ItemStack): Boolean {
            return (stackMatches(a, left) && stackMatches(b, right)) ||
                (stackMatches(a, right) && stackMatches(b, left))
        }
    }

    /**
     * Pairs a built output with whether the output slot must hold an empty vial.
     * hasSynthesizerRecipe and craftSynthesizerOutput enforce that requirement.
     */
    private data class SynthRecipe(
        val output: ItemStack,
        val requiresEmptyVial: Boolean,
    )
}
