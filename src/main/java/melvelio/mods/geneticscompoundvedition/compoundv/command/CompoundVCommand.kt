/*
 * Registers one Brigadier command tree and sends each subcommand to a private handler that reads
 * or edits the per-player record returned by CompoundVData.getCompoundVData. Most handlers follow
 * the same steps: fetch the record, check a precondition such as having a power, the right power
 * class or a minimum level, change the record, then store it with CompoundVData.setCompoundVData.
 * Reroll and removecooldown also push a SyncPowerDataPacket afterwards. The Int a handler returns
 * is the command result: 0 when a check fails, otherwise 1 or a count. Revive and psylink
 * subcommands hand off to state kept by ReviveJokerPower and PsychicLinkPower.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.dimension.PocketDimensionRegistry
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.LaserEyesPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.GlassPathPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.mobility.HughieTeleportPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PocketDimensionPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.PsychicLinkPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.ReviveJokerPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

object CompoundVCommand {

    /**
     * Builds the whole tree in a single dispatcher.register call, so a new subcommand is one more
     * .then on the root. A node gated by requires { it.m_6761_(2) } applies that predicate to all
     * of its children too: the player and "all" branches of resetinnate and reroll share one gate.
     * Info, the guide commands, revive, glasscolor, lasereyescolor, resetanchor and psylink have
     * no gate. Only "info <player>" is gated, not bare "info". The level arguments reject values
     * outside 1..5 before any handler runs, while addxp accepts any int, negatives included.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(
            Commands.m_82127_("compoundv")
                .then(Commands.m_82127_("give")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("power", StringArgumentType.string())
                            .suggests(powerSuggestions())
                            .executes { context -> givePower(context) }
                        )
                    )
                )
                .then(Commands.m_82127_("givesecondary")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("power", StringArgumentType.string())
                            .suggests(powerSuggestions())
                            .executes { context -> giveSecondaryPower(context) }
                        )
                    )
                )
                .then(Commands.m_82127_("remove")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes { context -> removePowerCommand(context) }
                    )
                )
                .then(Commands.m_82127_("list")
                    .requires { it.m_6761_(2) }
                    .executes { context -> listPowers(context) }
                )
                .then(Commands.m_82127_("info")
                    .executes { context -> showOwnPowerInfo(context) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires { it.m_6761_(2) }
                        .executes { context -> showPowerInfo(context) }
                    )
                )
                .then(Commands.m_82127_("getpowerinfo")
                    .executes { context -> showPowerChatGuide(context) }
                )
                .then(Commands.m_82127_("getpowerinfosecondary")
                    .executes { context -> showSecondaryPowerChatGuide(context) }
                )
                .then(Commands.m_82127_("infosecondarypower")
                    .executes { context -> showSecondaryPowerInfo(context) }
                )
                .then(Commands.m_82127_("leavepocketdimension")
                    .executes { context -> leavePocketDimension(context) }
                )
                .then(Commands.m_82127_("setlevel")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 5))
                            .executes { context -> setPowerLevel(context) }
                        )
                    )
                )
                .then(Commands.m_82127_("setsecondarylevel")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 5))
                            .executes { context -> setSecondaryPowerLevel(context) }
                        )
                    )
                )
                .then(Commands.m_82127_("addxp")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                            .executes { context -> addXP(context) }
                        )
                    )
                )
                .then(Commands.m_82127_("resetinnate")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes { context -> resetInnate(context) }
                    )
                    .then(Commands.m_82127_("all")
                        .executes { context -> resetInnateAll(context) }
                    )
                )
                .then(Commands.m_82127_("reroll")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes { context -> rerollPowers(context) }
                    )
                    .then(Commands.m_82127_("all")
                        .executes { context -> rerollPowersAll(context) }
                    )
                )
                .then(Commands.m_82127_("revive")
                    .then(Commands.m_82127_("confirm").executes { ctx -> confirmRevive(ctx) })
                    .then(Commands.m_82127_("deny")   .executes { ctx -> denyRevive(ctx) })
                )
                .then(Commands.m_82127_("glasscolor")
                    .then(Commands.m_82129_("color", StringArgumentType.string())
                        .suggests(glassColorSuggestions())
                        .executes { ctx -> setGlassColor(ctx) }
                    )
                )
                .then(Commands.m_82127_("lasereyescolor")
                    .then(Commands.m_82129_("color", StringArgumentType.string())
                        .suggests(laserColorSuggestions())
                        .executes { ctx -> setLaserColor(ctx) }
                    )
                )
                .then(Commands.m_82127_("removecooldown")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes { context -> removeCooldown(context) }
                    )
                )
                .then(Commands.m_82127_("resetanchor")
                    .executes { context -> resetHughieAnchor(context) }
                )
                .then(Commands.m_82127_("psylink")
                    .then(Commands.m_82127_("accept")
                        .executes { context -> psylinkAccept(context) })
                    .then(Commands.m_82127_("decline")
                        .executes { context -> psylinkDecline(context) })
                    .then(Commands.m_82127_("break")
                        .executes { context -> psylinkBreak(context) })
                    .then(Commands.m_82127_("hub_accept")
                        .executes { ctx -> psylinkHubAccept(ctx) })
                    .then(Commands.m_82127_("hub_decline")
                        .executes { ctx -> psylinkHubDecline(ctx) })
                )
                .then(Commands.m_82127_("removesecondary")
                    .requires { it.m_6761_(2) }
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes { context -> removeSecondaryPower(context) }
                    )
                )
        )
    }

    /**
     * Runs the lambda each time suggestions are requested and offers the path part (m_135815_) of
     * every registered power id, without its namespace. givePower adds the default namespace back
     * to such a bare path.
     */
    private fun powerSuggestions(): SuggestionProvider<CommandSourceStack> {
        return SuggestionProvider { _, builder ->
            PowerRegistry.getAllPowers().forEach { power ->
                builder.suggest(power.id.m_135815_())
            }
            builder.buildFuture()
        }
    }

    private fun givePower(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val powerString = StringArgumentType.getString(context, "power")

        // A string containing a colon is read as namespace:path. A bare path gets the
        // geneticscompoundvedition namespace, so "foo" and "geneticscompoundvedition:foo" name the
        // same power.
        val powerId = if (powerString.contains(":")) {
            ResourceLocation.parse(powerString)
        } else {
            ResourceLocation.fromNamespaceAndPath("geneticscompoundvedition", powerString)
        }

        // The registry lookup guards the assignment: an unknown id stops here with result 0 and
        // leaves the player's data untouched.
        val power = PowerRegistry.getPowerByID(powerId)
        if (power == null) {
            source.m_81352_(Component.m_237113_("§cPower '$powerString' not found!"))
            return 0
        }

        // The power is always given at level 1, and the Boolean from assignPower alone decides
        // between the success message and result 0.
        val success = CompoundVData.assignPower(player, powerId, 1)

        if (success) {
            source.m_288197_(
                { Component.m_237113_("§aGave power §f").m_7220_(power.displayName).m_130946_(" §ato §f${player.m_7755_().string}") },
                true
            )
            return 1
        } else {
            source.m_81352_(Component.m_237113_("§cFailed to assign power to ${player.m_7755_().string}"))
            return 0
        }
    }

    /**
     * Mirrors givePower for the secondary slot, with the same id parsing and level 1, but calls
     * assignSecondaryPower and prints unformatted messages.
     */
    private fun giveSecondaryPower(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val powerString = StringArgumentType.getString(context, "power")
        val powerId = if (powerString.contains(":")) ResourceLocation.parse(powerString) else ResourceLocation.fromNamespaceAndPath("geneticscompoundvedition", powerString)
        val power = PowerRegistry.getPowerByID(powerId)
        if (power == null) {
            source.m_81352_(Component.m_237113_("Power '$powerString' not found!"))
            return 0
        }
        val success = CompoundVData.assignSecondaryPower(player, powerId, 1)
        if (success) {
            source.m_288197_({ Component.m_237113_("Gave secondary power ").m_7220_(power.displayName).m_130946_(" to ${player.m_7755_().string}") }, true)
            return 1
        } else {
            source.m_81352_(Component.m_237113_("Failed to assign secondary power to ${player.m_7755_().string}"))
            return 0
        }
    }

    private fun removePowerCommand(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")

        // Fails with 0 when hasPower is false, so removing from a player without a power changes
        // nothing.
        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("§c${player.m_7755_().string} doesn't have a power!"))
            return 0
        }

        // The name is read before removePower is called, so the confirmation can still name the
        // removed power. If the instance lookup yields null, "Unknown" is shown.
        val powerName = data.getPowerInstance()?.displayName?.string ?: "Unknown"

        CompoundVData.removePower(player)

        source.m_288197_(
            { Component.m_237113_("§aRemoved power §f$powerName §afrom §f${player.m_7755_().string}") },
            true
        )
        return 1
    }



    /**
     * Prints the guide text for the caller's own primary power, taken from PowerChatGuide by id
     * path. Any of the three checks that fails ends the command with 0 and no header.
     */
    private fun showPowerChatGuide(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.m_81375_()

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("You don't have a power!"))
            return 0
        }

        // hasPower being true does not guarantee an instance, so a null instance gets its own
        // error.
        val power = data.getPowerInstance()
        if (power == null) {
            source.m_81352_(Component.m_237113_("Error: Power instance not found!"))
            return 0
        }

        // The guide is keyed by the path only, so two powers with the same path in different
        // namespaces would show the same lines.
        val powerIdPath = power.id.m_135815_()
        val guideLines = PowerChatGuide.getLines(powerIdPath)

        if (guideLines.isEmpty()) {
            source.m_81352_(Component.m_237113_("No guide found for this power yet."))
            return 0
        }

        // The header is sent only after the lines are known to be non-empty, and each guide line
        // then goes out as its own chat message, in order.
        source.m_288197_({ Component.m_237113_("=== Power Guide: ${power.displayName.string} ===") }, false)

        for (line in guideLines) {
            source.m_288197_({ Component.m_237113_(line) }, false)
        }

        return 1
    }

    /**
     * Same flow as showPowerChatGuide, but it uses the secondary slot checks and a secondary
     * header.
     */
    private fun showSecondaryPowerChatGuide(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.m_81375_()

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasSecondaryPower()) {
            source.m_81352_(Component.m_237113_("You don't have a secondary power!"))
            return 0
        }

        val power = data.getSecondaryPowerInstance()
        if (power == null) {
            source.m_81352_(Component.m_237113_("Error: Secondary power instance not found!"))
            return 0
        }

        val powerIdPath = power.id.m_135815_()
        val guideLines = PowerChatGuide.getLines(powerIdPath)

        if (guideLines.isEmpty()) {
            source.m_81352_(Component.m_237113_("No guide found for this secondary power yet."))
            return 0
        }

        source.m_288197_({ Component.m_237113_("=== Secondary Power Guide: ${power.displayName.string} ===") }, false)
        for (line in guideLines) {
            source.m_288197_({ Component.m_237113_(line) }, false)
        }
        return 1
    }

    /**
     * Shows the caller's secondary power: name, category, tier, level out of maxLevel, and XP
     * toward the next level. Unlike the primary report, it has no usage, kill or innate lines.
     */
    private fun showSecondaryPowerInfo(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.m_81375_()

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasSecondaryPower()) {
            source.m_81352_(Component.m_237113_("You don't have a secondary power!"))
            return 0
        }

        val instance = data.getSecondaryPowerInstance()
        if (instance == null) {
            source.m_81352_(Component.m_237113_("Error: Secondary power instance not found!"))
            return 0
        }

        source.m_288197_({ Component.m_237113_("=== Your Secondary Power Info ===") }, false)
        source.m_288197_({ Component.m_237113_("Power: ").m_7220_(instance.displayName) }, false)
        source.m_288197_({ Component.m_237113_("Category: ${instance.category.name}") }, false)
        source.m_288197_({ Component.m_237113_("Tier: ${instance.tier.name}") }, false)
        source.m_288197_({ Component.m_237113_("Level: ${data.getSecondaryPowerLevel()}/${instance.maxLevel}") }, false)

        // At max level the target prints as 0. For example, level 5 of max 5 shows "XP: n/0", and
        // level 2 of max 5 shows getXPRequired(2).
        val xpNeeded = if (data.getSecondaryPowerLevel() < instance.maxLevel)
            instance.getXPRequired(data.getSecondaryPowerLevel()) else 0
        source.m_288197_({ Component.m_237113_("XP: ${data.getSecondaryPowerXP()}/$xpNeeded") }, false)
        return 1
    }
    /**
     * Lists every registered power grouped by category and returns the number of powers, so an
     * empty registry gives 0 after a notice.
     */
    private fun listPowers(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source

        val allPowers = PowerRegistry.getAllPowers()

        if (allPowers.isEmpty()) {
            source.m_288197_({ Component.m_237113_("§eNo powers registered yet.") }, false)
            return 0
        }

        source.m_288197_({ Component.m_237113_("§6=== Compound V Powers (${allPowers.size}) ===") }, false)

        // groupBy keeps the order in which categories first appear in getAllPowers, and keeps
        // registry order inside each group.
        val groupedPowers = allPowers.groupBy { it.category }
        groupedPowers.forEach { (category, powers) ->
            source.m_288197_({ Component.m_237113_("§e${category.name}:") }, false)
            // The tier name picks a colour code: S red, A gold, B yellow, C green, D dark green,
            // and any other tier name gray.
            powers.forEach { power ->
                val tierColor = when (power.tier.name) {
                    "S" -> "§c"
                    "A" -> "§6"
                    "B" -> "§e"
                    "C" -> "§a"
                    "D" -> "§2"
                    else -> "§7"
                }
                // Each entry shows the coloured tier tag, the display name, and the id path in
                // gray, e.g. "[S] Name (some_path)".
                source.m_288197_({ Component.m_237113_("  ${tierColor}[${power.tier.name}]§f ").m_7220_(power.displayName).m_130946_(" §7(${power.id.m_135815_()})") }, false)
            }
        }

        return allPowers.size
    }

    /**
     * Gives the same report as showPowerInfo, but for the player taken from source.m_81375_()
     * instead of a player argument, which lets "info" run without the gate.
     */
    private fun showOwnPowerInfo(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.m_81375_()

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("§cYou don't have a power!"))
            return 0
        }

        val instance = data.getPowerInstance()
        if (instance == null) {
            source.m_81352_(Component.m_237113_("§cError: Power instance not found!"))
            return 0
        }

        source.m_288197_({ Component.m_237113_("§6=== Your Power Info ===") }, false)
        source.m_288197_({ Component.m_237113_("§ePower: §f").m_7220_(instance.displayName) }, false)
        source.m_288197_({ Component.m_237113_("§eCategory: §f${instance.category.name}") }, false)
        source.m_288197_({ Component.m_237113_("§eTier: §f${instance.tier.name}") }, false)
        source.m_288197_({ Component.m_237113_("§eLevel: §f${data.getPowerLevel()}/${instance.maxLevel}") }, false)

        // At max level the target shows as 0. Otherwise it is getXPRequired of the current level,
        // so level 3 of 5 shows XP out of getXPRequired(3).
        val xpNeeded = if (data.getPowerLevel() < instance.maxLevel) instance.getXPRequired(data.getPowerLevel()) else 0
        source.m_288197_({ Component.m_237113_("§eXP: §f${data.getPowerXP()}/$xpNeeded") }, false)
        source.m_288197_({ Component.m_237113_("§eTotal Usage: §f${data.getTotalUsageCount()}") }, false)
        source.m_288197_({ Component.m_237113_("§eKills with Power: §f${data.getKillsWithPower()}") }, false)

        // The innate line appears only when hasInnatePower is true, and a null innate instance
        // prints "Unknown".
        if (data.hasInnatePower()) {
            val innate = data.getInnatePowerInstance()
            source.m_288197_({ Component.m_237113_("§eInnate Power: §f").m_7220_(innate?.displayName ?: Component.m_237113_("Unknown")) }, false)
        }

        return 1
    }

    /**
     * Reports on the named player to whoever ran the command, with one extra detail over
     * showOwnPowerInfo: the header carries the target's name.
     */
    private fun showPowerInfo(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("§c${player.m_7755_().string} doesn't have a power!"))
            return 0
        }

        val instance = data.getPowerInstance()
        if (instance == null) {
            source.m_81352_(Component.m_237113_("§cError: Power instance not found!"))
            return 0
        }

        source.m_288197_({ Component.m_237113_("§6=== Power Info: ${player.m_7755_().string} ===") }, false)
        source.m_288197_({ Component.m_237113_("§ePower: §f").m_7220_(instance.displayName) }, false)
        source.m_288197_({ Component.m_237113_("§eCategory: §f${instance.category.name}") }, false)
        source.m_288197_({ Component.m_237113_("§eTier: §f${instance.tier.name}") }, false)
        source.m_288197_({ Component.m_237113_("§eLevel: §f${data.getPowerLevel()}/${instance.maxLevel}") }, false)

        val xpNeeded = if (data.getPowerLevel() < instance.maxLevel) instance.getXPRequired(data.getPowerLevel()) else 0
        source.m_288197_({ Component.m_237113_("§eXP: §f${data.getPowerXP()}/$xpNeeded") }, false)
        source.m_288197_({ Component.m_237113_("§eTotal Usage: §f${data.getTotalUsageCount()}") }, false)
        source.m_288197_({ Component.m_237113_("§eKills with Power: §f${data.getKillsWithPower()}") }, false)

        if (data.hasInnatePower()) {
            val innate = data.getInnatePowerInstance()
            source.m_288197_({ Component.m_237113_("§eInnate Power: §f").m_7220_(innate?.displayName ?: Component.m_237113_("Unknown")) }, false)
        }

        return 1
    }

    /**
     * The level argument is already limited to 1..5 by the argument type, so no range check is
     * repeated here.
     */
    private fun setPowerLevel(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val level = IntegerArgumentType.getInteger(context, "level")

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("§c${player.m_7755_().string} doesn't have a power!"))
            return 0
        }

        // The record is fetched a second time. The first copy only serves the hasPower check and
        // the power name, while the second is the one changed and stored.
        val freshData = CompoundVData.getCompoundVData(player)
        freshData.setPowerLevel(level)
        CompoundVData.setCompoundVData(player, freshData)

        val powerName = data.getPowerInstance()?.displayName

        source.m_288197_(
            { Component.m_237113_("§aSet §f${player.m_7755_().string}§a's power level to §f$level §7(").m_7220_(powerName ?: Component.m_237113_("Unknown")).m_130946_("§7)") },
            true
        )
        return 1
    }

    /**
     * Lets a player leave a pocket dimension by command, after checking that the player's current
     * level is a ServerLevel and that PocketDimensionRegistry counts it as a pocket dimension.
     */
    private fun leavePocketDimension(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.m_81375_()

        val world = player.m_9236_() as? ServerLevel
        if (world == null) {
            source.m_81352_(Component.m_237113_("§cThis command can only be used server-side!"))
            return 0
        }

        if (!PocketDimensionRegistry.isInPocketDimension(world)) {
            source.m_81352_(Component.m_237113_("§cYou are not in a pocket dimension!"))
            return 0
        }

        // Only the Boolean from forceExitFromPocket decides between the success message (result 1)
        // and the failure message (result 0).
        val success = PocketDimensionPower.forceExitFromPocket(player)
        if (success) {
            source.m_288197_({ Component.m_237113_("§d✦ You left the pocket dimension.") }, false)
            return 1
        } else {
            source.m_81352_(Component.m_237113_("§cFailed to exit the pocket dimension."))
            return 0
        }
    }

    /**
     * Same steps as setPowerLevel, applied to the secondary slot with hasSecondaryPower as the
     * precondition.
     */
    private fun setSecondaryPowerLevel(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val level = IntegerArgumentType.getInteger(context, "level")

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasSecondaryPower()) {
            source.m_81352_(Component.m_237113_("§c${player.m_7755_().string} doesn't have a secondary power!"))
            return 0
        }

        val freshData = CompoundVData.getCompoundVData(player)
        freshData.setSecondaryPowerLevel(level)
        CompoundVData.setCompoundVData(player, freshData)

        val powerName = data.getSecondaryPowerInstance()?.displayName
        source.m_288197_(
            { Component.m_237113_("§aSet §f${player.m_7755_().string}§a's secondary power level to §f$level §7(").m_7220_(powerName ?: Component.m_237113_("Unknown")).m_130946_("§7)") },
            true
        )
        return 1
    }

    /**
     * Adds a signed XP amount to the primary power and reports the new total against the current
     * level's requirement.
     */
    private fun addXP(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val amount = IntegerArgumentType.getInteger(context, "amount")

        val data = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) {
            source.m_81352_(Component.m_237113_("§c${player.m_7755_().string} doesn't have a power!"))
            return 0
        }

        val freshData = CompoundVData.getCompoundVData(player)
        // Clamped at 0: 30 XP with an amount of -50 stores 0. A sum above Int.MAX_VALUE is
        // stored as Int.MAX_VALUE.
        val newXP = (freshData.getPowerXP().toLong() + amount).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        // Only the XP value is stored. This handler does not itself raise the level when the new
        // total passes the requirement.
        freshData.setPowerXP(newXP)
        CompoundVData.setCompoundVData(player, freshData)

        val instance = data.getPowerInstance()
        // This uses the level from the first fetch. With no instance, the max level falls back to
        // 5 and the requirement to 0. For example, level 2 with max 5 shows getXPRequired(2), and
        // level 5 shows 0.
        val xpNeeded = if (data.getPowerLevel() < (instance?.maxLevel ?: 5)) instance?.getXPRequired(data.getPowerLevel()) ?: 0 else 0

        // Zero counts as an addition. A negative amount is shown as its absolute value, so -50
        // prints "Removed 50 XP".
        if (amount >= 0) {
            source.m_288197_(
                { Component.m_237113_("§aAdded §f$amount XP §ato §f${player.m_7755_().string} §7($newXP/$xpNeeded)") },
                true
            )
        } else {
            source.m_288197_(
                { Component.m_237113_("§cRemoved §f${-amount} XP §cfrom §f${player.m_7755_().string} §7($newXP/$xpNeeded)") },
                true
            )
        }

        return 1
    }

    /**
     * Clears the innate power without any check, so it reports success even for a player who had
     * no innate power.
     */
    private fun resetInnate(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")

        val data = CompoundVData.getCompoundVData(player)
        data.setInnatePower(null)
        CompoundVData.setCompoundVData(player, data)

        source.m_288197_(
            { Component.m_237113_("§aReset innate power for §f${player.m_7755_().string}") },
            true
        )

        return 1
    }

    /**
     * Applies the same clearing to every player returned by
     * source.m_81377_().m_6846_().m_11314_(), and returns how many were processed.
     */
    private fun resetInnateAll(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val players = source.m_81377_().m_6846_().m_11314_()

        players.forEach { player ->
            val data = CompoundVData.getCompoundVData(player)
            data.setInnatePower(null)
            CompoundVData.setCompoundVData(player, data)
        }

        source.m_288197_(
            { Component.m_237113_("§aReset innate powers for §f${players.size}§a players") },
            true
        )

        return players.size
    }

    /**
     * Result 1 or 0 follows rerollPlayerPowers, with a failure message that names the player.
     */
    private fun rerollPowers(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")

        val success = rerollPlayerPowers(player)
        if (success) {
            source.m_288197_(
                { Component.m_237113_("§aRerolled powers for §f${player.m_7755_().string}") },
                true
            )
        } else {
            source.m_81352_(Component.m_237113_("Failed to reroll powers for ${player.m_7755_().string}."))
            return 0
        }
        return 1
    }

    /**
     * Only successful rerolls are counted. A player whose reroll fails is skipped silently and
     * lowers the returned count.
     */
    private fun rerollPowersAll(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val players = source.m_81377_().m_6846_().m_11314_()
        var rerolled = 0

        players.forEach { player ->
            if (rerollPlayerPowers(player)) {
                rerolled++
            }
        }

        source.m_288197_({ Component.m_237113_("Rerolled powers for $rerolled players") }, true)
        return rerolled
    }

    private fun rerollPlayerPowers(player: ServerPlayer): Boolean {
        // The primary is drawn first, and a null draw returns false before any of the player's
        // data is touched.
        val primaryPower = PowerRegistry.getWeightedRandomPowerForVOne() ?: return false
        val primaryId = primaryPower.id

        // Only players who already had a secondary power get a new one
        val hasSecondary = CompoundVData.getCompoundVData(player).hasSecondaryPower()
        // The secondary is drawn excluding the new primary id, so one player cannot get the same
        // power in both slots. If the draw finds nothing, the slot is cleared below.
        val secondaryId = if (hasSecondary) PowerRegistry.getRandomSecondaryPowerExcluding(primaryId)?.id else null

        // hasSecondary was read before this call, so the decision about keeping a secondary uses
        // the player's state from before the reroll.
        if (!CompoundVData.assignPower(player, primaryId, 1)) return false

        // The record is read again after assignPower and stored with the innate id set to the new
        // primary.
        val dataAfterPrimary = CompoundVData.getCompoundVData(player)
        dataAfterPrimary.setInnatePower(primaryId)
        CompoundVData.setCompoundVData(player, dataAfterPrimary)

        if (secondaryId != null) {
            if (!CompoundVData.assignSecondaryPower(player, secondaryId, 1)) return false
        } else {
            // With no secondary to give, all eight secondary and secondary-innate fields go back
            // to empty: null id, level 1, XP 0 and a new empty CompoundTag.
            val cleared = CompoundVData.getCompoundVData(player)
            cleared.setSecondaryPower(null)
            cleared.setSecondaryPowerLevel(1)
            cleared.setSecondaryPowerXP(0)
            cleared.setSecondaryPowerData(CompoundTag())
            cleared.setSecondaryInnatePower(null)
            cleared.setSecondaryInnateLevel(1)
            cleared.setSecondaryInnateXP(0)
            cleared.setSecondaryInnateData(CompoundTag())
            CompoundVData.setCompoundVData(player, cleared)
        }

        // One sync packet is sent after every write has been stored. It is reached only when the
        // reroll succeeds.
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
        return true
    }

    /**
     * Accepts a pending revival offer for the calling player, looked up by UUID in
     * ReviveJokerPower.pendingOffer, whose value is compared with System.currentTimeMillis().
     */
    private fun confirmRevive(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val uuid   = player.m_20148_()

        val offerTime = ReviveJokerPower.pendingOffer[uuid] ?: run {
            player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] No active revival offer."))
            return 0
        }

        // An offer expires when more than 30000 ms have passed: confirming at offer+30000 still
        // works, at offer+30001 it does not. Expiry removes the UUID from all three
        // ReviveJokerPower maps.
        if (System.currentTimeMillis() - offerTime > 30_000L) {
            ReviveJokerPower.pendingOffer.remove(uuid)
            ReviveJokerPower.deathLocations.remove(uuid)
            ReviveJokerPower.deathXP.remove(uuid)
            player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] Revival offer has expired (30s limit)."))
            return 0
        }

        // A player without a power gets result 0 with no message.
        val data  = CompoundVData.getCompoundVData(player)
        if (!data.hasPower()) return 0

        // The primary instance must be a ReviveJokerPower, and the revival is carried out with the
        // player's current power level.
        val instance = data.getPowerInstance()
        val power = instance as? ReviveJokerPower
            ?: run {
                player.m_213846_(Component.m_237113_("§c[REVIVE JOKER] You don't have this power."))
                return 0
            }

        return if (power.executeRevival(player, data.getPowerLevel())) 1 else 0
    }

    /**
     * Removes the caller from all three revive maps and always returns 1, even when no offer was
     * pending.
     */
    private fun denyRevive(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val uuid   = player.m_20148_()
        ReviveJokerPower.pendingOffer.remove(uuid)
        ReviveJokerPower.deathLocations.remove(uuid)
        ReviveJokerPower.deathXP.remove(uuid)
        player.m_213846_(Component.m_237113_("§7[REVIVE JOKER] Revival declined."))
        return 1
    }

    /**
     * The 18 names offered here must stay identical to validColors in setGlassColor, or suggested
     * names would be rejected.
     */
    private fun glassColorSuggestions(): SuggestionProvider<CommandSourceStack> =
        SuggestionProvider { _, builder ->
            listOf("glass","white","orange","magenta","light_blue","yellow","lime","pink",
                "gray","light_gray","cyan","purple","blue","brown","green","red","black","rainbow")
                .forEach { builder.suggest(it) }
            builder.buildFuture()
        }

    /**
     * Checks run in a fixed order: Glass Path power, then level 4 or higher, then a known colour
     * name. Only after all three pass is the name written to the power data under "_glass_color".
     */
    private fun setGlassColor(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val colorStr = StringArgumentType.getString(context, "color")
        val data = CompoundVData.getCompoundVData(player)

        if (!data.hasPower() || data.getPowerInstance() !is GlassPathPower) {
            context.source.m_81352_(Component.m_237113_("You don't have the Glass Path power!"))
            return 0
        }
        if (data.getPowerLevel() < 4) {
            context.source.m_81352_(Component.m_237113_("Glass Path level 4+ required for color customization."))
            return 0
        }

        val validColors = setOf("glass","white","orange","magenta","light_blue","yellow","lime","pink",
            "gray","light_gray","cyan","purple","blue","brown","green","red","black","rainbow")
        // Matching is exact and case-sensitive, since the input is not lowercased: "red" passes
        // and "Red" is rejected.
        if (colorStr !in validColors) {
            context.source.m_81352_(Component.m_237113_("Unknown color: $colorStr"))
            return 0
        }

        data.getPowerData().m_128359_("_glass_color", colorStr)
        CompoundVData.setCompoundVData(player, data)
        // Only the display text maps "glass" to "default (transparent)". The stored value stays
        // "glass".
        val display = if (colorStr == "glass") "default (transparent)" else colorStr
        context.source.m_288197_({ Component.m_237113_("§aGlass Path color set to: §f$display") }, false)
        return 1
    }

    /**
     * Offers the nine keys of LASER_COLOR_MAP. Six-digit hex values are also accepted by
     * setLaserColor but are not suggested.
     */
    private fun laserColorSuggestions(): SuggestionProvider<CommandSourceStack> =
        SuggestionProvider { _, builder ->
            LASER_COLOR_MAP.keys.forEach { builder.suggest(it) }
            builder.buildFuture()
        }

    /**
     * Stores the chosen colour as an int under "laser_color_hex" in the Laser Eyes power data. The
     * power check comes before the argument is parsed.
     */
    private fun setLaserColor(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val data = CompoundVData.getCompoundVData(player)

        if (!data.hasPower() || data.getPowerInstance() !is LaserEyesPower) {
            context.source.m_81352_(Component.m_237113_("§cYou don't have Laser Eyes!"))
            return 0
        }

        // Input is lowercased and trimmed first, so " RED " finds the "red" entry.
        val colorStr = StringArgumentType.getString(context, "color").lowercase().trim()

        val hex: Int
        // Names take priority. Anything else must be six hex digits with an optional leading '#':
        // "#FF4400" becomes "ff4400", which parses to 0xFF4400, or 16729088.
        val named = LASER_COLOR_MAP[colorStr]
        if (named != null) {
            hex = named
        } else {
            val stripped = colorStr.removePrefix("#")
            if (stripped.length == 6) {
                val parsed = stripped.toIntOrNull(16)
                if (parsed == null) {
                    context.source.m_81352_(Component.m_237113_("§cInvalid hex color."))
                    return 0
                }
                hex = parsed
            } else {
                context.source.m_81352_(Component.m_237113_("§cUnknown color. Use a name or RRGGBB hex (e.g. ff4400)."))
                return 0
            }
        }

        data.getPowerData().m_128405_("laser_color_hex", hex)
        CompoundVData.setCompoundVData(player, data)

        // A value equal to a named entry prints its name ("ffffff" shows "white"). Otherwise it
        // prints padded upper-case hex: "0000ff" parses to 255, toString gives "ff", and padding
        // makes "#0000FF".
        val displayName = LASER_COLOR_MAP.entries.firstOrNull { it.value == hex }?.key
            ?: "#${hex.toString(16).padStart(6, '0').uppercase()}"
        context.source.m_288197_({ Component.m_237113_("§aLaser color set to: §f$displayName") }, false)
        return 1
    }

    /**
     * Holds the nine colour names and their 0xRRGGBB values. It serves both the suggestions and
     * the name lookup in setLaserColor.
     */
    private val LASER_COLOR_MAP = mapOf(
        "red"    to 0xFF2626,
        "orange" to 0xFF7700,
        "yellow" to 0xFFFF00,
        "green"  to 0x26FF26,
        "cyan"   to 0x00FFFF,
        "blue"   to 0x2626FF,
        "purple" to 0xCC00FF,
        "pink"   to 0xFF4DCC,
        "white"  to 0xFFFFFF
    )

    /**
     * Clears every cooldown-like entry for the target, ends any temporary power, then stores and
     * syncs. The returned total counts only the cooldown map entries and the matched keys.
     */
    private fun removeCooldown(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = EntityArgument.m_91474_(context, "player")
        val data = CompoundVData.getCompoundVData(player)
        player.persistentData.m_128473_("psylink_penalty_until")

        // The size is read before clear(), so the entries just cleared still count toward the
        // reported total.
        val removedCooldowns = data.getCooldowns().size
        data.getCooldowns().clear()

        // Keys are first collected into a list and removed only after the loop, so the tag is not
        // changed while its key set is being iterated.
        val cooldownKeysToRemove = mutableListOf<String>()
        // Matching is a case-insensitive substring test: "dash_cooldown_ticks" and "shield_until"
        // match, while "untilnext" does not, because the "_until" pattern needs the underscore.
        for (key in data.getPowerData().m_128431_()) {
            val isCooldownKey =
                key.contains("cooldown", ignoreCase = true) ||
                key.contains("_lockout", ignoreCase = true) ||
                key.contains("_until", ignoreCase = true) ||
                key.contains("_activation_end", ignoreCase = true) ||
                key.contains("_activation_start", ignoreCase = true)
            if (isCooldownKey) cooldownKeysToRemove.add(key)
        }
        cooldownKeysToRemove.forEach { key -> data.getPowerData().m_128473_(key) }

        // End any temporary power and restore the one it replaced
        if (data.getTemporaryPower() != null) {
            // A temporary secondary is always rolled back, even to a null previous id. A temporary
            // primary is restored when a previous id exists, and otherwise the primary slot is
            // emptied.
            val previousPower = data.getTemporaryPreviousPower()
            if (data.isSecondaryTemporary) {
                data.setSecondaryPower(previousPower)
                // The restored level is clamped to 1..5, so a stored previous level of 0 comes
                // back as 1.
                data.setSecondaryPowerLevel(data.getTemporaryPreviousLevel().coerceIn(1, 5))
                data.setSecondaryPowerXP(data.getTemporaryPreviousXP())
                data.setSecondaryPowerData(data.getTemporaryPreviousPowerData().m_6426_())
            } else if (previousPower != null) {
                data.setAssignedPower(previousPower)
                data.setPowerLevel(data.getTemporaryPreviousLevel().coerceIn(1, 5))
                data.setPowerXP(data.getTemporaryPreviousXP())
                data.setPowerData(data.getTemporaryPreviousPowerData().m_6426_())
            } else {
                data.setAssignedPower(null)
                data.setPowerLevel(1)
                data.setPowerXP(0)
                data.setPowerData(CompoundTag())
            }

            // After restoring, every temporary field is reset, so a later call finds
            // getTemporaryPower() null and skips this block.
            data.setTemporaryPower(null)
            data.setTemporaryPowerExpiresAt(0L)
            data.setTemporaryPreviousPower(null)
            data.setTemporaryPreviousLevel(1)
            data.setTemporaryPreviousXP(0)
            data.setTemporaryPreviousPowerData(CompoundTag())
            data.isSecondaryTemporary = false
            // The label key is removed from the power data that is current after the restore, not
            // from the temporary power's data.
            data.getPowerData().m_128473_("_temporary_label")
        }

        // The record is stored and synced on every call, even when nothing matched.
        CompoundVData.setCompoundVData(player, data)
        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)

        // Ending a temporary power or clearing the psylink penalty is not counted, so a player
        // with only those still gets "had no active cooldowns" and result 0.
        val total = removedCooldowns + cooldownKeysToRemove.size
        if (total > 0) source.m_288197_({ Component.m_237113_("Removed $total cooldown(s) from ${player.m_7755_().string}") }, true)
        else source.m_288197_({ Component.m_237113_("§e${player.m_7755_().string} had no active cooldowns") }, false)
        return total
    }

    /**
     * Works only when the caller's primary power is HughieTeleportPower. Any other case, including
     * having no power, returns 0.
     */
    private fun resetHughieAnchor(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val data = CompoundVData.getCompoundVData(player)
        if (data.hasPower() && data.getPowerInstance() is HughieTeleportPower) {
            HughieTeleportPower.resetAnchor(player)
            context.source.m_288197_({ Component.m_237113_("§aAnchor cleared. Use Crouch+Power to save a new one.") }, false)
            return 1
        }
        context.source.m_81352_(Component.m_237113_("§cYou don't have Hughie's Teleportation."))
        return 0
    }

    /**
     * Each psylink handler only turns the Boolean from its PsychicLinkPower call into 1 or 0. The
     * accept and decline logic lives in PsychicLinkPower.
     */
    private fun psylinkAccept(context: CommandContext<CommandSourceStack>): Int {
        return if (PsychicLinkPower.handleAccept(context.source.m_81375_())) 1 else 0
    }

    private fun psylinkDecline(context: CommandContext<CommandSourceStack>): Int {
        return if (PsychicLinkPower.handleDecline(context.source.m_81375_())) 1 else 0
    }

    private fun psylinkHubAccept(context: CommandContext<CommandSourceStack>): Int =
        if (PsychicLinkPower.handleHubAccept(context.source.m_81375_())) 1 else 0

    private fun psylinkHubDecline(context: CommandContext<CommandSourceStack>): Int =
        if (PsychicLinkPower.handleHubDecline(context.source.m_81375_())) 1 else 0

    /**
     * Breaks the caller's psychic link. Only the "LINKED" and "IN_HUB" values of "psylink_state"
     * proceed, and any other value fails with 0.
     */
    private fun psylinkBreak(context: CommandContext<CommandSourceStack>): Int {
        val player = context.source.m_81375_()
        val tag = player.persistentData
        val state = tag.m_128461_("psylink_state")
        if (state != "LINKED" && state != "IN_HUB") {
            context.source.m_81352_(Component.m_237113_("§cYou are not linked."))
            return 0
        }
        // A partner id that UUID.fromString cannot parse is caught by runCatching. The player's
        // own link data is then cleared, and the command still returns 1.
        val partnerUUID = runCatching { UUID.fromString(tag.m_128461_("psylink_partner_uuid")) }.getOrNull() ?: run {
            PsychicLinkPower.clearLinkData(player)
            player.m_213846_(Component.m_237113_("§cLink data corrupted. Cleared."))
            return 1
        }
        // If the partner lookup returns null, only the caller's side is cleared, again with result
        // 1.
        val partner = player.f_8924_.m_6846_().m_11259_(partnerUUID) ?: run {
            PsychicLinkPower.clearLinkData(player)
            player.m_213846_(Component.m_237113_("§cPartner is offline. Link cleared."))
            return 1
        }
        // Both players are passed when the partner is found. This call passes true, while
        // removeSecondaryPower passes false.
        PsychicLinkPower.breakLink(player, partner, true)
        return 1
    }

    /**
     * Never sets the secondary slot itself: removal goes through PsychicLinkPower, and the
     * target's name is used in both messages.
     */
    private fun removeSecondaryPower(context: CommandContext<CommandSourceStack>): Int {
        val target = EntityArgument.m_91474_(context, "player")
        val data = CompoundVData.getCompoundVData(target)
        if (data.getSecondaryPower() == null) {
            context.source.m_81352_(Component.m_237113_("§c${target.m_7755_().string} has no secondary power."))
            return 0
        }
        // A Psychic Link secondary first has its link broken with the partner when that partner
        // can be found. If the id does not parse or the partner is not found, the target's link
        // data is cleared and removeSecondaryFromPartner is called.
        if (data.getSecondaryPower() == PsychicLinkPower.PSYCHIC_LINK_RL) {
            val partnerUuid = runCatching {
                UUID.fromString(target.persistentData.m_128461_("psylink_partner_uuid"))
            }.getOrNull()
            val partner = partnerUuid?.let { target.f_8924_.m_6846_().m_11259_(it) }
            if (partner != null) PsychicLinkPower.breakLink(target, partner, false)
            else { PsychicLinkPower.clearLinkData(target); PsychicLinkPower.removeSecondaryFromPartner(target) }
        } else {
            // Any other secondary is handled by removeSecondaryFromPartner alone.
            PsychicLinkPower.removeSecondaryFromPartner(target)
        }
        context.source.m_288197_({ Component.m_237113_("§aSecondary power removed from §f${target.m_7755_().string}§a.") }, true)
        return 1
    }
}
