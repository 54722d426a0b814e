// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector (Minecraft 1.20.1 / Forge 47): a player name, a UUID or @s/@p/@r/@a/@e.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    private final char kind;
    private final String playerName;
    private final UUID entityUUID;

    private EntitySelector(char kind, String playerName, UUID entityUUID) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    /**
     * Any character is accepted as a kind here; one other than s, p, r, a or e reaches the final
     * branches of both find methods and so selects every online player.
     */
    public static EntitySelector ofKind(char kind) {
        return new EntitySelector(kind, null, null);
    }

    /**
     * Only a 36-character string that parses as a UUID becomes one; anything else, empty or long,
     * is kept as a player name with no length check, while the game's parser rejects empty names
     * and names longer than 16 characters.
     */
    public static EntitySelector ofName(String name) {
        UUID uuid = null;
        if (name.length() == 36) {
            try {
                uuid = UUID.fromString(name);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new EntitySelector(' ', uuid == null ? name : null, uuid);
    }

    public int getMaxResults() {
        return kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
    }

    public boolean includesEntities() {
        return kind == 'e' || entityUUID != null || kind == 's';
    }

    public boolean usesSelector() {
        return kind != ' ';
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<Entity> out = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) {
                out.add(player);
            }
        } else if (entityUUID != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity found = level.getEntity(entityUUID);
                if (found != null) {
                    out.add(found);
                    break;
                }
            }
        } else if (kind == 's') {
            if (source.getEntity() != null) {
                out.add(source.getEntity());
            }
        } else if (kind == 'e') {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                level.getAllEntities().forEach(e -> {
                    if (e.isAlive()) {
                        out.add(e);
                    }
                });
            }
        } else {
            out.addAll(findPlayers(source));
        }
        return out;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        // With several matches the first is returned here, while the game's findSingleEntity
        // throws when more than one entity is found.
        if (found.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> out = new ArrayList<>();
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) {
                out.add(player);
            }
        } else if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            if (player != null) {
                out.add(player);
            }
        } else if (kind == 's') {
            if (source.getEntity() instanceof ServerPlayer player) {
                out.add(player);
            }
        } else if (kind == 'p') {
            source.getLevel().players().stream()
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition())))
                .ifPresent(out::add);
        } else if (kind == 'r') {
            if (!all.isEmpty()) {
                out.add(all.get(source.getLevel().random.nextInt(all.size())));
            }
        } else {
            out.addAll(all);
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return found.get(0);
    }
}
