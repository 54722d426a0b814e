// Stand-in for net.minecraft.client.resources.model.ModelManager (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.resources.model;

public class ModelManager {
}
