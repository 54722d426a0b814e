package melvelio.mods.geneticscompoundvedition.util

import net.minecraft.core.RegistryAccess
import net.minecraft.server.MinecraftServer
import net.minecraftforge.fml.loading.FMLEnvironment
import net.minecraftforge.server.ServerLifecycleHooks

/**
 * Generic registry functions
 */
object RegistryAccessUtil {
    /**
     * Maps the fetched data entry registry access
     *
     * This strategy works as follow:
     * 1. Try fetching the server registry first
     * 2. Try fetching the client registry
     * 3. Return null
     */
    val registryAccess: RegistryAccess? get() {
        // A running server's registry always wins over the client one.
        val server: MinecraftServer? = ServerLifecycleHooks.getCurrentServer()
        if(server != null) return server.m_206579_()

        // ClientUtil is only reached on the client dist; otherwise the result is null.
        return if(FMLEnvironment.dist.isClient) ClientUtil.localRegistryAccess else null
    }
}
