// Stand-in for Brigadier's Message (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
