package melvelio.mods.geneticscompoundvedition.item

import melvelio.mods.geneticscompoundvedition.compoundv.capability.CompoundVData
import melvelio.mods.geneticscompoundvedition.compoundv.network.server_to_client.SyncPowerDataPacket
import melvelio.mods.geneticscompoundvedition.compoundv.powers.combat.RadioactivityFieldPower
import melvelio.mods.geneticscompoundvedition.compoundv.registry.ModPowers
import melvelio.mods.geneticscompoundvedition.registry.ModItems
import melvelio.mods.geneticscompoundvedition.registry.ModSounds
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level
import net.minecraftforge.common.util.FakePlayer

/**
 * Item de seringa de urânio.
 *
 * Segure o uso até completar a injeção (40 ticks):
 *  - Ao final, o jogador toma 4 de dano mágico e fica envenenado por 5s
 *    (exceto na forma melhorada do Soldier Boy).
 *
 * Comportamento por poder:
 *  - SOLDIER_BOY_UPGRADED:
 *      Sem efeito; a seringa é apenas gasta.
 *  - SOLDIER_BOY:
 *      Cada injeção é contada; a partir de 10 injeções, 40% de chance por tentativa
 *      de evoluir para a forma melhorada (nível e XP preservados).
 *  - Jogador com RadioactivityFieldPower:
 *      Cura 5 corações.
 *  - Qualquer outro caso (outro poder ou sem poder):
 *      Regeneração por 30s.
 *
 * A seringa usada volta como seringa vazia (exceto no modo criativo).
 */
class UraniumSyringeItem(properties: Properties) : Item(properties) {

    // ── Constants ──────────────────────────────────────────────────────────────────

    companion object {
        val DEFAULT_PROPERTIES: Item.Properties = Properties().stacksTo(1)

        /**
         * Stored in persistentData so the count survives between uses.
         */
        const val SB_INJECTION_KEY = "_uranium_sb_injections"
    }

    // ── Visual ─────────────────────────────────────────────────────────────────

    override fun isFoil(stack: ItemStack): Boolean = true

    // ── Uso ──────────────────────────────────────────────────────────────────

    override fun getUseDuration(stack: ItemStack): Int = 40

    override fun getUseAnimation(stack: ItemStack): UseAnim = UseAnim.BOW

    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        player.startUsingItem(hand)
        return InteractionResultHolder.consume(player.getItemInHand(hand))
    }

    override fun onUseTick(level: Level, entity: LivingEntity, stack: ItemStack, timeLeft: Int) {
        // Finishes the injection as soon as the last tick is reached, so the effect fires without
        // the player having to let go.
        if (timeLeft <= 1) {
            entity.stopUsingItem()
            releaseUsing(stack, level, entity, timeLeft)
        }
    }

    override fun releaseUsing(stack: ItemStack, level: Level, entity: LivingEntity, timeLeft: Int) {
        // Letting go early passes a larger timeLeft, so nothing is applied and the syringe is
        // kept.
        if (entity is Player && timeLeft <= 1) {
            if (entity is FakePlayer) return
            if (level.isClientSide) return
            // On the server, every Player that is not a FakePlayer is a ServerPlayer, so this cast
            // holds.
            val serverPlayer = entity as ServerPlayer

            // Som tocado apenas para o próprio jogador
            serverPlayer.playNotifySound(
                ModSounds.TINNITUS.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f
            )
            applyInjection(serverPlayer, stack)
        }
    }

    // ── Core Syringe Logic ─────────────────────────────────────────────────────

    private fun applyInjection(player: ServerPlayer, stack: ItemStack) {
        val data = CompoundVData.getCompoundVData(player)
        val powerId = data.assignedPower

        // Order matters: Soldier Boy is matched first, and the radiation check must come before
        // the general `powerId != null` case.
        when {
            // ── Soldier Boy: forma melhorada sem efeito; forma base conta injeções ─
            powerId == ModPowers.SOLDIER_BOY.id || powerId == ModPowers.SOLDIER_BOY_UPGRADED.id -> {
                if (powerId == ModPowers.SOLDIER_BOY_UPGRADED.id) {
                    player.sendSystemMessage(Component.literal("§6[Uranium Syringe] The serum has no additional effect on this form."))
                    consume(player, stack)
                    return
                }

                // ── Upgrade: 10 injeções + 40% por tentativa ──────────
                val count = player.persistentData.getInt(SB_INJECTION_KEY) + 1
                player.persistentData.putInt(SB_INJECTION_KEY, count)

                // The count rises before this check, so the 10th injection is the first roll. The
                // count is reset only on success, so after a failure every later injection rolls
                // again at 40%.
                val forceUpgrade = count >= 10 && player.random.nextFloat() < 0.40f
                if (forceUpgrade) {
                    // Preserva level e XP, troca o poder, restaura XP
                    val savedLevel = data.powerLevel
                    val savedXP    = data.powerXP
                    CompoundVData.assignPower(player, ModPowers.SOLDIER_BOY_UPGRADED.id, savedLevel)
                    // Data is read again after assignPower so the saved XP is written onto the
                    // record assignPower produced, not onto the older `data`.
                    val newData = CompoundVData.getCompoundVData(player)
                    newData.powerXP = savedXP
                    CompoundVData.setCompoundVData(player, newData)
                    // Sent after the data is stored so the client sees the new power and restored
                    // XP together.
                    SyncPowerDataPacket.fromPlayer(player).messagePlayer(player)
                    player.persistentData.putInt(SB_INJECTION_KEY, 0)
                    player.sendSystemMessage(Component.literal("§c§lUPGRADE — Soldier Boy has evolved to the upgraded form!"))
                } else {
                    // With 7 injections this gives 3 more. It is never negative, though it is only
                    // shown while count is below 10.
                    val remaining = (10 - count).coerceAtLeast(0)
                    if (count < 10) {
                        player.sendSystemMessage(Component.literal("§7[Uranium Syringe] Injection $count/10 — $remaining more to attempt the upgrade."))
                    } else {
                        player.sendSystemMessage(Component.literal("§7[Uranium Syringe] Attempt failed (40%). Try again."))
                    }
                }
            }

            // ── Jogador com campo de radioatividade: +5 corações ─
            powerId != null && data.getPowerInstance() is RadioactivityFieldPower -> {
                // Cura 5 corações; não altera a contagem de injeções.
                player.heal(10f)
                player.sendSystemMessage(
                    Component.literal("§a[Uranium Syringe] The radiation strengthens your power. +5 hearts.")
                )
            }

            // ── Jogador com outro poder CompoundV: regeneração ─────────────────
            powerId != null -> {
                // 20 * 30 = 600 ticks, which is 30 s at 20 ticks per second. Amplifier 0 is level
                // I.
                player.addEffect(MobEffectInstance(MobEffects.REGENERATION, 20 * 30, 0))
            }

            // ── Sem poder: regeneração ───────────────────────────────────────────
            else -> {
                player.addEffect(MobEffectInstance(MobEffects.REGENERATION, 20 * 30, 0))
            }
        }

        // Damage, poison and consumption run for every branch except the upgraded form, which
        // returned early.
        player.hurt(player.damageSources().magic(), 4f)
        // 20 * 5 = 100 ticks, which is 5 s.
        player.addEffect(MobEffectInstance(MobEffects.POISON, 20 * 5, 0))
        consume(player, stack)
    }

    private fun consume(player: ServerPlayer, stack: ItemStack) {
        // In creative mode the stack is left untouched and no empty syringe is given.
        if (player.abilities.instabuild) return

        val emptySyringe = ItemStack(ModItems.SYRINGE.get())
        // The identity check finds the hand holding this exact stack. With stacksTo(1), shrink
        // empties it and the empty syringe takes its slot.
        if (player.mainHandItem === stack) {
            stack.shrink(1)
            player.setItemInHand(InteractionHand.MAIN_HAND, emptySyringe)
        } else if (player.offhandItem === stack) {
            stack.shrink(1)
            player.setItemInHand(InteractionHand.OFF_HAND, emptySyringe)
        } else {
            // If the stack is in neither hand, the empty syringe goes to the inventory, or is
            // dropped when the inventory is full.
            stack.shrink(1)
            if (!player.addItem(emptySyringe)) {
                player.drop(emptySyringe, false)
            }
        }
    }

    // ── Tooltip ────────────────────────────────────────────────────────────────

    override fun appendHoverText(
        stack   : ItemStack,
        level   : Level?,
        tooltip : MutableList<Component>,
        flag    : TooltipFlag
    ) {
        tooltip.add(
            Component.literal("A syringe loaded with radioactive uranium.")
                .withStyle(ChatFormatting.DARK_GREEN)
        )
        tooltip.add(
            Component.literal("Dangerous to carry. Effects vary based on your power.")
                .withStyle(ChatFormatting.GRAY)
        )
    }
}
