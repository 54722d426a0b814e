// Stand-in for net.minecraft.network.chat.ClickEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public enum Action {
        RUN_COMMAND
    }
}
