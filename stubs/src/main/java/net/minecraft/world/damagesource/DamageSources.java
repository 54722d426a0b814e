// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// The damage types are plain holders keyed by DamageTypes, shared by every level.
public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new HashMap<>();

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        synchronized (HOLDERS) {
            // Each type gets its key path as its message id and an exhaustion of 0.1. Minecraft
            // takes both from the damage type registry, where player_attack has the message id
            // player and generic has an exhaustion of 0.
            return HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath())));
        }
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource m_269425_() {
        return generic();
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource onFire() {
        return source(DamageTypes.f_268468_);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource m_269109_() {
        return source(DamageTypes.f_268444_);
    }

    public DamageSource m_269548_() {
        return source(DamageTypes.f_268450_);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource m_269075_(Player player) {
        return playerAttack(player);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    /**
     * A null owner still gives the type fireball here, while Minecraft then uses
     * unattributed_fireball.
     */
    public DamageSource fireball(Entity fireball, Entity owner) {
        return source(DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(DamageTypes.EXPLOSION, direct, causing);
    }
}
