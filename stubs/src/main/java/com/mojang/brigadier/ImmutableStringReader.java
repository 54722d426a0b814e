// Stand-in for Brigadier's ImmutableStringReader (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    int getRemainingLength();

    int getTotalLength();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
