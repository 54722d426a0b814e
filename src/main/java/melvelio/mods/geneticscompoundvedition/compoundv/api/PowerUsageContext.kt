package melvelio.mods.geneticscompoundvedition.compoundv.api

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerPlayer

/**
 * The **context** in which a power is being used or activated.
 *
 * This object carries the action type and optional metadata about the
 * activation or usage event.
 */
data class PowerUsageContext(
    val player: ServerPlayer,
    val actionType: String,
    val metadata: CompoundTag = CompoundTag()
) {
    /**
     * actionType is a plain String that accepts any value; these constants are the ones the
     * factories below use.
     */
    companion object {
        /**
         * Action types for common context patterns.
         */
        const val ACTIVATE = "activate"
        const val TICK_ACTIVE = "tick_active"
        const val KILL_MOB = "kill_mob"
        const val KILL_BOSS = "kill_boss"
        const val KILL_PLAYER = "kill_player"
        const val DEAL_DAMAGE = "deal_damage"
        const val ACHIEVEMENT = "achievement"

        /**
         * Creates a context for a simple activation.
         */
        fun activate(player: ServerPlayer): PowerUsageContext {
            // Metadata falls back to its default, a new empty tag made for each context, so
            // changing it affects no other context.
            return PowerUsageContext(player, ACTIVATE)
        }

        /**
         * Creates a context for an active tick.
         */
        fun tickActive(player: ServerPlayer): PowerUsageContext {
            return PowerUsageContext(player, TICK_ACTIVE)
        }

        /**
         * Creates a context for a kill mob action.
         */
        fun killMob(player: ServerPlayer, entityType: String? = null): PowerUsageContext {
            val metadata = CompoundTag().apply {
                // The key is written only for a non-null type, so readers must treat "entity_type"
                // as optional.
                if (entityType != null) m_128359_("entity_type", entityType)
            }
            return PowerUsageContext(player, KILL_MOB, metadata)
        }

        /**
         * Creates a context for a kill boss action.
         */
        fun killBoss(player: ServerPlayer, bossType: String? = null): PowerUsageContext {
            val metadata = CompoundTag().apply {
                // "boss_type" is likewise present only when a boss type was passed.
                if (bossType != null) m_128359_("boss_type", bossType)
            }
            return PowerUsageContext(player, KILL_BOSS, metadata)
        }

        /**
         * Creates a context for a kill player action.
         */
        fun killPlayer(player: ServerPlayer, victimName: String? = null): PowerUsageContext {
            val metadata = CompoundTag().apply {
                // A null name leaves "victim_name" absent rather than stored empty.
                if (victimName != null) m_128359_("victim_name", victimName)
            }
            return PowerUsageContext(player, KILL_PLAYER, metadata)
        }
    }
}
