// Stand-in for Forge's FMLClientSetupEvent (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
