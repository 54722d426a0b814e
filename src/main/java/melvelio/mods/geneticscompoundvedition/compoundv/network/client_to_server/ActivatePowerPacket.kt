/*
 * Turns a client's power input into server-side changes to the player's CompoundVData. encode and
 * decode move the five fields through the buffer in one fixed order. handle runs on the server
 * thread and rejects frozen players and players without a power. For activation, it stores the
 * movement and charge values in powerData before the power runs, then removes them if activation
 * succeeds. Charge start and stop only toggle flags, and each branch that changes state sends a
 * SyncPowerDataPacket back to the player.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.network.client_to_server

import java.util.function.Supplier

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.ModPackets
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.special.StopTimePower
import melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraftforge.network.NetworkEvent

/**
 * The defaults make a plain ACTIVATE packet with no charge and no movement, and the server treats
 * a chargePower of 0 as "no charge given".
 */
data class ActivatePowerPacket(
    val action: PowerAction = PowerAction.ACTIVATE,
    val chargePower: Float = 0f,
    val moveForward: Float = 0f,
    val moveStrafe: Float = 0f,
    val isSprinting: Boolean = false
) {
    /**
     * writeEnum sends the ordinal, so reordering or inserting constants changes what an older peer
     * decodes.
     */
    enum class PowerAction {
        ACTIVATE,
        DEACTIVATE,
        SECONDARY,
        START_CHARGING,
        STOP_CHARGING
    }

    fun messageServer() {
        ModPackets.sendToServer(this)
    }

    companion object {
        /**
         * The write order here must match the read order in decode exactly, because the buffer has
         * no field tags.
         */
        fun encode(packet: ActivatePowerPacket, buf: FriendlyByteBuf) {
            buf.writeEnum(packet.action)
            buf.writeFloat(packet.chargePower)
            buf.writeFloat(packet.moveForward)
            buf.writeFloat(packet.moveStrafe)
            buf.writeBoolean(packet.isSprinting)
        }

        fun decode(buf: FriendlyByteBuf): ActivatePowerPacket {
            val action = buf.readEnum(PowerAction::class.java)
            val chargePower = buf.readFloat()
            val moveForward = buf.readFloat()
            val moveStrafe = buf.readFloat()
            val isSprinting = buf.readBoolean()
            return ActivatePowerPacket(action, chargePower, moveForward, moveStrafe, isSprinting)
        }

        /**
         * If there is no sending player, it returns before marking the packet handled.
         */
        fun handle(packet: ActivatePowerPacket, ctx: Supplier<NetworkEvent.Context>) {
            val context = ctx.get()
            val player = context.sender ?: return

            context.enqueueWork {
                val data = CompoundVData.getCompoundVData(player)
                // Frozen players can use no power but their own Stop Time, which joins the frozen
                // time
                val used = if (packet.action == PowerAction.SECONDARY) data.secondaryPowerInstance else data.powerInstance
                // A null instance is not a StopTimePower, so a frozen player whose slot for this
                // action is empty is also rejected.
                if (TimeStopManager.isFrozen(player.uuid) && used !is StopTimePower) {
                    return@enqueueWork
            }
                // SECONDARY skips this check and the next one because its own branch checks
                // hasSecondaryPower, so a player with only a secondary power can still use it.
                if (!data.hasPower() && packet.action != PowerAction.SECONDARY) {
                    player.sendSystemMessage(Component.literal("You don't have a power!"))
                    return@enqueueWork
                }

                val powerInstance = data.powerInstance
                // This null check is what keeps the later !! on powerInstance safe in the
                // ACTIVATE, DEACTIVATE and charging branches.
                if (powerInstance == null && packet.action != PowerAction.SECONDARY) {
                    player.sendSystemMessage(Component.literal("Error: Power not found!"))
                    return@enqueueWork
                }

                when (packet.action) {
                    PowerAction.ACTIVATE -> {
                        // Store movement data before activation
                        if (packet.chargePower > 0.0f) {
                            data.powerData.putFloat("_charge_power", packet.chargePower)
                        }
                        data.powerData.putFloat("_move_forward", packet.moveForward)
                        data.powerData.putFloat("_move_strafe", packet.moveStrafe)
                        data.powerData.putBoolean("_is_sprinting", packet.isSprinting)
                        // Only clear the charging flag here
                        data.powerData.putBoolean("_is_charging", false)
                        // The data is saved before onActivate so that the stored values are
                        // present while the power activates.
                        CompoundVData.setCompoundVData(player, data)

                        val success = powerInstance!!.onActivate(player, data.powerLevel)

                        // On successful activation, clear the temporary activation data
                        if (success) {
                            // The data is fetched again instead of reusing data, so the keys are
                            // removed from whatever is stored after activation. On failure, all
                            // these keys, including _charge_start_time, stay stored and no sync is
                            // sent.
                            val updatedData = CompoundVData.getCompoundVData(player)
                            updatedData.powerData.remove("_charge_power")
                            updatedData.powerData.remove("_move_forward")
                            updatedData.powerData.remove("_move_strafe")
                            updatedData.powerData.remove("_is_sprinting")
                            updatedData.powerData.remove("_charge_start_time")
                            CompoundVData.setCompoundVData(player, updatedData)

                            // Send data-only update to client
                            SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                        }
                    }
                    PowerAction.DEACTIVATE -> {
                        // Deactivation always syncs, whatever onDeactivate did.
                        powerInstance!!.onDeactivate(player, data.powerLevel)

                        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                    }
                    PowerAction.SECONDARY -> {
                        if (!data.hasSecondaryPower()) {
                            player.sendSystemMessage(Component.literal("You don't have a secondary power!"))
                            return@enqueueWork
                        }

                        CompoundVData.withSecondaryPowerContext(player) { secondaryPower, secondaryLevel ->
                            // Re-fetch data after context swap
                            val secondaryData = CompoundVData.getCompoundVData(player)

                            // Store movement data before activation
                            if (packet.chargePower > 0.0f) {
                                secondaryData.powerData.putFloat("_charge_power", packet.chargePower)
                            }
                            secondaryData.powerData.putFloat("_move_forward", packet.moveForward)
                            secondaryData.powerData.putFloat("_move_strafe", packet.moveStrafe)
                            secondaryData.powerData.putBoolean("_is_sprinting", packet.isSprinting)
                            // Only clear the charging flag here
                            secondaryData.powerData.putBoolean("_is_charging", false)
                            CompoundVData.setCompoundVData(player, secondaryData)

                            val success = secondaryPower.onActivate(player, secondaryLevel)

                            if (success) {
                                val updatedData = CompoundVData.getCompoundVData(player)
                                updatedData.powerData.remove("_charge_power")
                                updatedData.powerData.remove("_move_forward")
                                updatedData.powerData.remove("_move_strafe")
                                updatedData.powerData.remove("_is_sprinting")
                                updatedData.powerData.remove("_charge_start_time")
                                CompoundVData.setCompoundVData(player, updatedData)

                                SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                            }
                        }
                    }
                    PowerAction.START_CHARGING -> {
                        // For example, a power whose id path is "blast" is looked up under the
                        // cooldown key "blast_activate".
                        val activateCooldownId = powerInstance!!.id.path + "_activate"
                        val cooldownEnd = data.cooldowns[activateCooldownId]
                        // Dont start charging if on cooldown
                        if (cooldownEnd != null && System.currentTimeMillis() < cooldownEnd) {
                            return@enqueueWork
                        }

                        data.powerData.putBoolean("_is_charging", true)
                        // This stores the same millisecond clock value, and ACTIVATE removes it
                        // only on success.
                        data.powerData.putLong("_charge_start_time", System.currentTimeMillis())
                        CompoundVData.setCompoundVData(player, data)

                        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                    }
                    PowerAction.STOP_CHARGING -> {
                        // Clear charging flags without activating power, using fresh data
                        val updatedData = CompoundVData.getCompoundVData(player)
                        updatedData.powerData.putBoolean("_is_charging", false)
                        updatedData.powerData.remove("_charge_start_time")
                        CompoundVData.setCompoundVData(player, updatedData)

                        SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                    }
                }
            }
            // This is set as soon as the work is queued, before the queued block has run.
            context.packetHandled = true
        }
    }
}
