package melvelio.mods.geneticscompoundvedition.config

import net.minecraftforge.common.ForgeConfigSpec

object ClientConfig {
    // No client option is read anywhere yet; the spec keeps the client config file registered.
    val CONFIG_SPEC: ForgeConfigSpec = ForgeConfigSpec.Builder().build()
}
