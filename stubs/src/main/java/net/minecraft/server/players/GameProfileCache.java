// Stand-in for net.minecraft.server.players.GameProfileCache (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) {
        byId.put(profile.getId(), profile);
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return get(id);
    }

    public Optional<GameProfile> get(String name) {
        // An unknown name gives empty here, where Minecraft's cache would ask the profile
        // repository for it.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
