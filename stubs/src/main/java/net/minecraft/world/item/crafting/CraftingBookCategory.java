// Stand-in for net.minecraft.world.item.crafting.CraftingBookCategory (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }

    public static CraftingBookCategory byName(String name, CraftingBookCategory fallback) {
        for (CraftingBookCategory c : values()) if (c.name.equals(name)) return c;
        return fallback;
    }
}
