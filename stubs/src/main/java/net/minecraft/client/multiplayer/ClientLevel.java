// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.client.multiplayer;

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

// A client's view of the level it is shown (the server's): blocks, block entities, time and weather are read from it. Its
// entities are the client's own: its LocalPlayer and the copies of the other entities, which the server's packets
// add, fill and remove (ClientPacketListener).
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level shown;

    public ClientLevel(Minecraft minecraft, Level shown) {
        super(shown.dimension(), shown.dimensionType(), true);
        this.minecraft = minecraft;
        this.shown = shown;
    }

    public Level getShownLevel() { return shown; }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    public Iterable<Entity> m_104735_() { return entitiesForRendering(); }

    public void tickEntities() {
        for (Entity e : getAllEntities()) {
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
