// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// A client's view of the level it is shown (the server's): blocks, block entities, time and entities are read
// from it. The client's own entities (its LocalPlayer) live here and stand in for the shown entity with the same
// UUID; entities the server told this client to remove are hidden until it is told to add them again.
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level shown;
    private final Set<Integer> hidden = new HashSet<>();

    public ClientLevel(Minecraft minecraft, Level shown) {
        super(shown.dimension(), shown.dimensionType(), true);
        this.minecraft = minecraft;
        this.shown = shown;
    }

    public Level getShownLevel() { return shown; }
    public void hideEntity(int id) { hidden.add(id); }
    public void showEntity(int id) { hidden.remove(id); }

    private Entity own(Entity e) {
        if (e == null || e.level() == this) return e;
        if (hidden.contains(e.getId())) return null;
        Entity copy = super.getEntity(e.getUUID());
        return copy != null ? copy : e;
    }

    @Override
    public Entity getEntity(int id) {
        Entity e = super.getEntity(id);
        return e != null ? e : own(shown.getEntity(id));
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Entity e = super.getEntity(uuid);
        return e != null ? e : own(shown.getEntity(uuid));
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = super.getAllEntities();
        List<Entity> mine = new ArrayList<>(out);
        for (Entity e : shown.getAllEntities()) {
            if (hidden.contains(e.getId())) continue;
            if (mine.stream().noneMatch(m -> m.getUUID().equals(e.getUUID()))) out.add(e);
        }
        return out;
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    public Iterable<Entity> m_104735_() { return entitiesForRendering(); }

    // Ticks this level's own entities only; the shown level ticks its own.
    public void tickEntities() {
        for (Entity e : super.getAllEntities()) {
            if (!e.isRemoved()) tickNonPassenger(e);
        }
    }

    // A player's tick is wrapped in PlayerTickEvent START and END, as on the server.
    public void tickNonPassenger(Entity entity) {
        if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        entity.m_8119_();
        if (entity instanceof Player player) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    @Override public BlockState getBlockState(BlockPos pos) { return shown.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return shown.getBlockEntity(pos); }
    @Override public long getGameTime() { return shown.getGameTime(); }
    @Override public long getDayTime() { return shown.getDayTime(); }
    @Override public boolean isRaining() { return shown.isRaining(); }
    @Override public RegistryAccess registryAccess() { return shown.registryAccess(); }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.add(new Particle(this, x, y, z, dx, dy, dz));
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        minecraft.soundManager.play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
