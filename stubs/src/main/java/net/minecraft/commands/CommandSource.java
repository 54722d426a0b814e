// Stand-in for net.minecraft.commands.CommandSource (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        @Override
        public boolean acceptsSuccess() {
            return false;
        }

        @Override
        public boolean acceptsFailure() {
            return false;
        }
    };

    default void m_213846_(Component message) {
        sendSystemMessage(message);
    }

    /**
     * These four methods have defaults here; the real interface leaves them abstract.
     */
    default void sendSystemMessage(Component message) {
    }

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return false;
    }
}
