/*
 * Runs the client side of the mod's powers. Key presses and ticks become packets to the server.
 * The ACTIVATE_POWER key is tracked from tick to tick, so a press starts charging and a release
 * fires the power with the charge and the player's movement. Flight state decides the local
 * player's pose. Each frame, after GUI overlays, HUD text is drawn from the player's CompoundVData
 * and the client trackers. Tooltip, logout and living-render events are handed to other helpers.
 * The two private fields are the only state kept between calls, and only onClientTick reads or
 * writes them.
 */
package melvelio.mods.geneticscompoundvedition.event

import melvelio.mods.geneticscompoundvedition.client.renderer.GeneRenderChanges
import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.client.CrowdHudTracker
import melvelio.mods.geneticscompoundvedition.compoundv.client.HughieFreecamTracker
import melvelio.mods.geneticscompoundvedition.compoundv.client.LoopingSoundManager
import melvelio.mods.geneticscompoundvedition.compoundv.client.PowerChargeTracker
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.ActivatePowerPacket
import melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server.FlightHoverPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ActivatedPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.DurationPower
import melvelio.mods.geneticscompoundvedition.compoundv.powers.base.ToggledPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.PowerRegistry
import melvelio.mods.geneticscompoundvedition.config.ServerConfig
import melvelio.mods.geneticscompoundvedition.control.ModKeyMappings
import melvelio.mods.geneticscompoundvedition.gene.behavior.TickGenes
import melvelio.mods.geneticscompoundvedition.menu.advanced_incubator.AdvancedIncubatorMenu
import melvelio.mods.geneticscompoundvedition.menu.coal_generator.CoalGeneratorMenu
import melvelio.mods.geneticscompoundvedition.menu.plasmid_infuser.PlasmidInfuserMenu
import melvelio.mods.geneticscompoundvedition.menu.plasmid_injector.PlasmidInjectorMenu
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.FireballPacket
import melvelio.mods.geneticscompoundvedition.packet.client_to_server.TeleportPlayerPacket
import melvelio.mods.geneticscompoundvedition.recipe.BrewingRecipes
import melvelio.mods.geneticscompoundvedition.util.ClientUtil
import melvelio.mods.geneticscompoundvedition.util.OtherUtil
import net.minecraft.client.Minecraft
import net.minecraft.client.model.HumanoidModel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Pose
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientPlayerNetworkEvent
import net.minecraftforge.client.event.InputEvent
import net.minecraftforge.client.event.RenderGuiOverlayEvent
import net.minecraftforge.client.event.RenderLivingEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.player.ItemTooltipEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "geneticscompoundvedition")
public object ClientEvents {
    /**
     * Holds the ACTIVATE_POWER state from the previous client tick. Comparing it with the current
     * state tells a press, a hold and a release apart. It starts false, so a key already down on
     * the first tick counts as a press.
     */
    private var wasActivatePowerDown: Boolean = false
    /**
     * Wall-clock millisecond time of the last jump click that was consumed. It starts at 0, so the
     * first tap is always far outside the double-tap window.
     */
    private var lastJumpTapTime: Long = 0L

    @SubscribeEvent
    @JvmStatic
    public fun onKeyInputEvent(event: InputEvent.Key) {
        // consumeClick uses up at most one queued click per call, so each key event sends at most
        // one packet of each kind.
        if (ModKeyMappings.TELEPORT.consumeClick()) {
            TeleportPlayerPacket.INSTANCE.messageServer()
        }
        if (ModKeyMappings.DRAGONS_BREATH.consumeClick()) {
            FireballPacket.INSTANCE.messageServer()
        }
        if (ModKeyMappings.SECONDARY_POWER.consumeClick()) {
            ActivatePowerPacket(ActivatePowerPacket.PowerAction.SECONDARY).messageServer()
        }
    }

    @SubscribeEvent
    @JvmStatic
    public fun onClientTick(event: TickEvent.ClientTickEvent) {
        // Client ticks fire in both START and END phases. This keeps the handler to once per tick.
        if (event.phase != TickEvent.Phase.END) return

        val mc = Minecraft.getInstance()

        // The looping sounds are ticked every tick, before any input handling and even when there
        // is no player.
        LoopingSoundManager.tick()

        // Double-tap jump → toggle flight hover (only when no screen is open)
        if (mc.screen == null && mc.options.keyJump.consumeClick()) {
            val now = System.currentTimeMillis()
            // Suppose taps land at 1000 ms and 1300 ms: the gap of 300 is within 350, so hover
            // toggles. Taps at 1000 ms and 1400 ms do not toggle. The time is stored on every tap,
            // so three quick taps send two packets.
            if (now - lastJumpTapTime <= 350) {
                FlightHoverPacket().messageServer()
            }
            lastJumpTapTime = now
        }

        // Power charging: hold ACTIVATE_POWER to charge, release to activate
        val activatePowerDown = ModKeyMappings.ACTIVATE_POWER.isDown
        // When the key is up on both ticks, none of the branches runs and nothing is sent.
        if (activatePowerDown && !wasActivatePowerDown) {
            // Key just pressed — start charging
            PowerChargeTracker.startCharging()
            // The local tracker and the server are both told at the moment of the press. The
            // tracker's charge time also drives the HUD bars drawn in onOverlayRender.
            ActivatePowerPacket(ActivatePowerPacket.PowerAction.START_CHARGING).messageServer()
        } else if (activatePowerDown && wasActivatePowerDown) {
            // Key held — keep charging
            PowerChargeTracker.tick()
        } else if (!activatePowerDown && wasActivatePowerDown) {
            // Key released — activate with charge
            val chargePower = PowerChargeTracker.releaseCharge()
            // With no player, both movement impulses default to 0 and sprinting to false, but the
            // release is still sent with its charge.
            val player = mc.player
            val forward = player?.input?.forwardImpulse ?: 0f
            val strafe = player?.input?.leftImpulse ?: 0f
            val sprinting = player?.isSprinting ?: false
            ActivatePowerPacket(ActivatePowerPacket.PowerAction.ACTIVATE, chargePower, forward, strafe, sprinting).messageServer()
        }
        // This is stored after the branches so that the next tick compares against this tick's
        // state. Without it every tick would look like a fresh press.
        wasActivatePowerDown = activatePowerDown

        // Everything from here on needs a player. The key handling above still runs without one.
        val player = mc.player ?: return
        val data = CompoundVData.getCompoundVData(player)
        val flightPowerId = OtherUtil.modResource("flight")
        val isFlightPower = data.assignedPower == flightPowerId || data.secondaryPower == flightPowerId
        // If flight is not the primary power, the secondary slot's data is used, even when flight
        // is not assigned at all. Each pose branch that uses these flags also checks
        // isFlightPower.
        val flightData = if (data.assignedPower == flightPowerId) data.powerData else data.secondaryPowerData
        val hoverActive = flightData.getBoolean("_hover_active")
        val dashActive = flightData.getBoolean("_dash_active")
        val isDashOrHover = hoverActive || dashActive
        val isFlightActive = isDashOrHover || player.isFallFlying

        // Apply fall-flying pose during pure hover.
        // Only when hoverActive (not dash) and the player is not fall-flying, in water, on the ground or crouching.
        val shouldHoverPose = isFlightPower && hoverActive && !dashActive &&
                !player.isFallFlying && !player.isInWater && !player.onGround() &&
                !player.isCrouching
        // There are three cases. Pure hover uses the fall-flying pose. Dashing, or any flight
        // while airborne, forces swimming so the body lies flat. Otherwise, out of water, both
        // overrides are undone.
        if (shouldHoverPose) {
            if (player.isSwimming) player.setSwimming(false)
            player.pose = Pose.FALL_FLYING
            // Keep the walk animation still while hovering.
            player.walkAnimation.setSpeed(0f)
            // Together with a speed of 0, this keeps the limb swing from moving forward while the
            // player hovers.
            player.walkAnimation.update(0f, 1f)
        } else if (isFlightPower && isFlightActive && !player.isInWater && !player.onGround()) {
            // Force swim rendering so the body lies horizontal while flying.
            player.setSwimming(true)
        } else if (!player.isInWater) {
            // Water is excluded so that vanilla swimming is left alone. On land, the swimming
            // forced above is cleared.
            if (player.isSwimming) player.setSwimming(false)
            // Only a fall-flying pose that elytra flight did not set is reset, so real gliding
            // keeps its pose.
            if (!player.isFallFlying && player.pose == Pose.FALL_FLYING) {
                player.pose = Pose.STANDING
            }
        }
    }

    @SubscribeEvent
    @JvmStatic
    public fun onOverlayRender(event: RenderGuiOverlayEvent.Post) {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val data = CompoundVData.getCompoundVData(player)
        val graphics = event.guiGraphics
        val font = mc.font

        // The lines are drawn from the bottom up: the first one added sits lowest on screen.
        val lines: MutableList<String> = mutableListOf<String>()

        // Show temporary power (bottom-most)
        if (data.temporaryPower != null) {
            val currentTick = player.level().gameTime
            // The temporary power counts down in game ticks, at 20 per second. For example, 2450
            // ticks left gives 122 s, shown as 2:02.
            val remainingTicks = data.temporaryPowerExpiresAt - currentTick
            if (remainingTicks > 0) {
                val totalSeconds = remainingTicks / 20
                val minutes = totalSeconds / 60
                val seconds = totalSeconds % 60
                // The label is looked up in the primary power data first, then in the secondary
                // data. If neither has it, "V24" is shown.
                val labelData = if (data.powerData.contains("_temporary_label")) data.powerData else data.secondaryPowerData
                val label = if (labelData.contains("_temporary_label")) {
                    labelData.getString("_temporary_label")
                } else {
                    "V24"
                }
                lines.add("$label: $minutes:${seconds.toString().padStart(2, '0')}")
            }
        }

        // Show base power
        val powerId = data.assignedPower
        val power = powerId?.let { PowerRegistry.getPowerByID(it) }
        if (power != null) {
            // Duration end times and cooldowns are compared with wall-clock milliseconds. The
            // temporary power and Temporal Displacement use game ticks instead.
            val now = System.currentTimeMillis()
            var showCooldown = true
            if (power is DurationPower) {
                // Every per-power key is built from the path of the power's id, so each power
                // reads its own entries in powerData.
                val endKey = "${power.id.path}_activation_end"
                val end = data.powerData.getLong(endKey)
                val remaining = end - now
                if (remaining > 0) {
                    val totalSeconds = remaining / 1000
                    val minutes = totalSeconds / 60
                    val seconds = totalSeconds % 60
                    lines.add("${power.displayName.string}: $minutes:${seconds.toString().padStart(2, '0')}")
                    showCooldown = false
                }
            } else if (power is ToggledPower) {
                val activeKey = "${power.id.path}_is_active"
                val isActive = data.powerData.getBoolean(activeKey)
                if (isActive) {
                    lines.add("${power.displayName.string}: Active")
                    showCooldown = false
                }
            } else if (power is ActivatedPower && power.id == OtherUtil.modResource("temporal_displacement")) {
                // Temporal Displacement remaining-invulnerability countdown
                val endTick = data.powerData.getLong("_temporal_displacement_until_tick")
                val remainingTicks = endTick - player.level().gameTime
                if (remainingTicks > 0) {
                    val totalSeconds = remainingTicks / 20
                    val minutes = totalSeconds / 60
                    val seconds = totalSeconds % 60
                    lines.add("${power.displayName.string}: $minutes:${seconds.toString().padStart(2, '0')}")
                    showCooldown = false
                }
            }
            // A cooldown line appears only when no active-state line was added for the power. The
            // cooldown key's suffix depends on the power type.
            if (showCooldown) {
                val cdKey = when {
                    power is DurationPower -> "${power.id.path}_duration"
                    power is ToggledPower -> "${power.id.path}_toggle"
                    else -> "${power.id.path}_activate"
                }
                // A missing key counts as 0, so the remaining time is negative and no line is
                // drawn. Seconds are truncated: 1999 ms left shows "1s", and 500 ms left shows
                // "0s".
                val cooldownEnd = data.cooldowns[cdKey] ?: 0L
                val cooldownRemaining = cooldownEnd - now
                if (cooldownRemaining > 0) {
                    val seconds = cooldownRemaining / 1000
                    lines.add("${power.displayName.string}: Cooldown ${seconds}s")
                }
            }
        }

        // PowerPlex: always show energy bar
        if (powerId == OtherUtil.modResource("powerplex")) {
            val lvl = data.powerLevel
            val energy = data.powerData.getFloat("_powerplex_stored_energy")
            // Levels 1 to 4 map to fixed capacities. Any other level, 0 included, gets 1000 before
            // the config multiplier is applied.
            val baseMaxEnergy = when (lvl) { 1 -> 300f; 2 -> 500f; 3 -> 700f; 4 -> 850f; else -> 1000f }
            val maxEnergy = baseMaxEnergy * ServerConfig.CONFIG.powerplexEnergyCapacityMultiplier.get().toFloat()

            // Energy bar line
            val eFilled = ((energy / maxEnergy) * 10).toInt().coerceIn(0, 10)
            val eBar = StringBuilder("§e⚡ ${energy.toInt()}§7/${maxEnergy.toInt()} ")
            eBar.append("§e"); for (i in 0 until eFilled) eBar.append("█")
            eBar.append("§8"); for (i in eFilled until 10) eBar.append("█")
            if (data.powerData.getBoolean("_powerplex_charging_mode")) eBar.append(" §a[ABSORB]")
            lines.add(eBar.toString())

            // Charge bar line (only when beam is active)
            if (data.powerData.getBoolean("_powerplex_beam_active")) {
                val charge = data.powerData.getFloat("_powerplex_charge")
                // Levels 3 and 4 share a cap of 100. The bar below is clamped to 8 blocks, but the
                // percentage is not, so it can read above 100.
                val maxCharge = when (lvl) { 1 -> 50f; 2 -> 75f; 3 -> 100f; 4 -> 100f; else -> 125f }
                val cFilled = ((charge / maxCharge) * 8).toInt().coerceIn(0, 8)
                val cBar = StringBuilder("§bCharge §b")
                for (i in 0 until cFilled) cBar.append("█")
                cBar.append("§8"); for (i in cFilled until 8) cBar.append("█")
                val ratio = (charge / maxCharge * 100).toInt()
                cBar.append(" §f$ratio%")
                lines.add(cBar.toString())
            }
        }

        if (!lines.isEmpty()) {
            // Bottom of screen, right side
            val bottomY = event.window.guiScaledHeight - 20  // near visual bottom
            var idx = 0
            for (line in lines) {
                val x = event.window.guiScaledWidth - font.width(line) - 10
                val y = bottomY - (idx) * 10
                graphics.drawString(font, line, x, y, 0xFFFFFF, true)
                idx++
            }
        }

        // Super Speed: show teleport range while crouching
        val isSuperSpeed = data.assignedPower == OtherUtil.modResource("super_speed")
        if (isSuperSpeed && player.isCrouching && PowerChargeTracker.isCharging) {
            val maxRange = 100 * data.powerLevel
            // The charge is capped at 10 s, and whole seconds are rounded up by one, so 0 to 999
            // ms counts as point 1. For example, at level 2 the maxRange is 200. A 3.5 s charge
            // gives point 4 and 4 × 20 = 80, so the HUD reads TP: 80. The distance never goes
            // below 10.
            val chargeMillis = kotlin.math.min(PowerChargeTracker.chargeMillis, 10000L)
            val chargeSeconds = (chargeMillis / 1000).toInt() + 1
            val maxSeconds = 10
            val point = chargeSeconds.coerceAtMost(maxSeconds)
            val targetDistance = (point * (maxRange / 10.0)).toInt().coerceAtLeast(10)
            val rangeText = "TP: $targetDistance"
            val rx = 10
            val ry = event.window.guiScaledHeight - 30
            graphics.drawString(font, rangeText, rx, ry, 0xE6E6E6, true)
        }

        // Upgraded Soldier Boy: show radioactive charge bar while charging
        val isUpgradedSB = data.assignedPower == OtherUtil.modResource("soldier_boy_upgraded")
        if (isUpgradedSB && PowerChargeTracker.isCharging) {
            val chargeMs = PowerChargeTracker.chargeMillis
            // Progress fills over 10 s and stays in 0..1. The seconds in the label are not capped,
            // so they can read above 10.
            val progress = (chargeMs.toFloat() / 10000f).coerceIn(0f, 1f)
            val barWidth = 200
            val barHeight = 8
            val guiW = event.window.guiScaledWidth
            val guiH = event.window.guiScaledHeight
            val barX = (guiW - barWidth) / 2
            val barY = guiH / 2 + 24

            // Filled portion
            val filledW = (barWidth * progress).toInt()
            val chargeSeconds = (chargeMs / 1000).coerceAtLeast(0)
            val label = "§c[Radioactive Blast] $chargeSeconds" + "s / 10s"

            // Background
            graphics.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + barHeight + 1, 0x99000000.toInt())
            // Filled red bar
            graphics.fill(barX, barY, barX + filledW, barY + barHeight, 0xFFFF2222.toInt())

            // Centered label above bar
            val labelX = (guiW - font.width(label)) / 2
            graphics.drawString(font, label, labelX, barY - 12, 0xFFFFFF, true)
        }

        // Hughie freecam: top-center status readout (allowed radius + time left)
        if (HughieFreecamTracker.active) {
            val dist = HughieFreecamTracker.distanceTo(player.x, player.y, player.z)
            val limit = HughieFreecamTracker.distanceLimit
            val withinGreen = dist <= limit
            val distColor = if (withinGreen) "§a" else "§c"
            // The countdown stops at 0. The distance turns red once the player is beyond the
            // limit, and the timer turns red at 10 s or less.
            val remainingSec = ((HughieFreecamTracker.deadlineMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            val timerColor = if (remainingSec > 10) "§e" else "§c"
            val text = "${distColor}${dist.toInt()}§7/§f${limit.toInt()} blocks  ${timerColor}${remainingSec}s"
            val labelX = (event.window.guiScaledWidth - font.width(text)) / 2
            graphics.drawString(font, text, labelX, 40, 0xFFFFFF, true)
        }

        // Subtle crowd level indicator at the bottom-left.
        if (CrowdHudTracker.isVisible) {
            val tier = CrowdHudTracker.tier
            val watchers = CrowdHudTracker.watchers
            // A tier of 0 or below shows a dark dash instead of a tier number.
            val tierText = if (tier > 0) "§6T$tier" else "§8-"
            val text = "§8crowd §7$watchers §8| $tierText"
            // Unlike the other HUD lines, this one is drawn without a shadow.
            graphics.drawString(font, text, 8, event.window.guiScaledHeight - 20, 0xAAAAAA, false)
        }
    }

    @SubscribeEvent
    @JvmStatic
    public fun tooltip(event: ItemTooltipEvent) {
        // Every tooltip event goes to all three handlers in turn. Each one decides for itself
        // whether to add anything.
        BrewingRecipes.tooltip(event)
        TickGenes.itemMagnetBlacklistTooltip(event)
        handleScreens(event)
    }

    private fun handleScreens(event: ItemTooltipEvent) {
        // Tooltips can be built without a player, for example outside a world, so those are
        // skipped.
        if (event.entity == null) return

        if (event.entity!!.containerMenu == null) return
        val currentScreen = event.entity!!.containerMenu

        // Only the open menu's matching type adds its tooltip. Menus of any other type add nothing
        // here.
        if (currentScreen is CoalGeneratorMenu) {
            CoalGeneratorMenu.showFuelTooltip(event)
        } else if (currentScreen is PlasmidInfuserMenu) {
            PlasmidInfuserMenu.showTooltip(event)
        } else if (currentScreen is PlasmidInjectorMenu) {
            PlasmidInjectorMenu.showTooltip(event)
        } else if (currentScreen is AdvancedIncubatorMenu) {
            AdvancedIncubatorMenu.showChanceTooltip(event)
        }
    }

    @SubscribeEvent
    @JvmStatic
    public fun onLeaveServer(event: ClientPlayerNetworkEvent.LoggingOut) {
        // Runs when the client logs out of a server.
        ClientUtil.addSkinLayersBack()
    }

    @SubscribeEvent
    @JvmStatic
    public fun beforeRenderEntity(event: RenderLivingEvent.Pre<LivingEntity?, HumanoidModel<LivingEntity?>>) {
        // This call is paired with spiderClimbFlipPost in afterRenderLiving, which runs after the
        // same entity is rendered.
        GeneRenderChanges.spiderClimbFlip(event)
    }

    @SubscribeEvent
    @JvmStatic
    public fun afterRenderLiving(event: RenderLivingEvent.Post<LivingEntity?, HumanoidModel<LivingEntity?>>) {
        GeneRenderChanges.spiderClimbFlipPost(event)
    }
}
