// Stand-in for Brigadier's CommandExceptionType (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
