/*
 * Keeps a beam's start and end points, RGBA color and centered flag in the entity's synced data,
 * so the setters write values that the getters and the save and load methods read back.
 * Coordinates are stored as Float, so Double input loses precision on the way back out through
 * start and end. A two-tick counter is counted down by m_8119_, and the entity calls m_146870_
 * when the counter hits zero unless setStartEnd or refreshLifetime resets it first. m_7380_ and
 * m_7378_ use the same tag keys, and on load the color and centered keys are optional.
 */
package melvelio.mods.geneticscompoundvedition.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Invisible entity describing a laser beam between two points. Short-lived,
 * no physics, no gravity, ignores damage.
 */
class LaserBeamEntity(
    type: EntityType<out LaserBeamEntity>,
    level: Level,
) : Entity(type, level) {

    companion object {
        /**
         * START_X through COLOR_A are registered with f_135029_ and read back as Float, while
         * CENTERED uses f_135035_ and reads as Boolean.
         */
        private val START_X: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val START_Y: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val START_Z: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val END_X: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val END_Y: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val END_Z: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        // Per-instance color. Defaults to red.
        private val COLOR_R: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val COLOR_G: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val COLOR_B: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        private val COLOR_A: EntityDataAccessor<Float> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135029_)
        // Whether the beam is centered on the entity's position. Defaults to false.
        private val CENTERED: EntityDataAccessor<Boolean> = SynchedEntityData.m_135353_(LaserBeamEntity::class.java, EntityDataSerializers.f_135035_)
    }

    /**
     * Trace from a reset: the first counting call of m_8119_ takes 2 to 1, and the second takes it
     * to 0 and calls m_146870_.
     */
    private var ticksLeft: Int = 2

    init {
        f_19794_ = true
        m_20242_(true)
    }

    /**
     * Positions start at 0, so a beam that never gets setStartEnd runs from origin to origin, and
     * the color starts as (1, 0.15, 0.15, 0.85).
     */
    override fun m_8097_() {
        f_19804_.m_135372_(START_X, 0f)
        f_19804_.m_135372_(START_Y, 0f)
        f_19804_.m_135372_(START_Z, 0f)
        f_19804_.m_135372_(END_X, 0f)
        f_19804_.m_135372_(END_Y, 0f)
        f_19804_.m_135372_(END_Z, 0f)
        f_19804_.m_135372_(COLOR_R, 1f)
        f_19804_.m_135372_(COLOR_G, 0.15f)
        f_19804_.m_135372_(COLOR_B, 0.15f)
        f_19804_.m_135372_(COLOR_A, 0.85f)
        f_19804_.m_135372_(CENTERED, false)
    }

    override fun m_8119_() {
        super.m_8119_()
        // The countdown runs only where m_9236_().f_46443_ is false; otherwise ticksLeft is
        // untouched and this method removes nothing.
        if (!m_9236_().f_46443_) {
            ticksLeft--
            if (ticksLeft <= 0) m_146870_()
        }
    }

    /**
     * The threshold is 128 squared, 16384, so an input of 16000 returns true and 16384 returns
     * false.
     */
    override fun m_6783_(pDistance: Double): Boolean = pDistance < 128.0 * 128.0
    override fun m_6087_(): Boolean = false
    override fun m_6097_(): Boolean = false
    override fun m_6469_(source: DamageSource, amount: Float): Boolean = false

    /** Sets the endpoints of the beam. */
    fun setStartEnd(start: Vec3, end: Vec3) {
        // Each Double is narrowed to Float here, so start and end later return float-rounded
        // values, not the exact Vec3 passed in.
        f_19804_.m_135381_(START_X, start.f_82479_.toFloat())
        f_19804_.m_135381_(START_Y, start.f_82480_.toFloat())
        f_19804_.m_135381_(START_Z, start.f_82481_.toFloat())
        f_19804_.m_135381_(END_X, end.f_82479_.toFloat())
        f_19804_.m_135381_(END_Y, end.f_82480_.toFloat())
        f_19804_.m_135381_(END_Z, end.f_82481_.toFloat())
        // Also move the entity to the start point.
        m_6034_(start.f_82479_, start.f_82480_, start.f_82481_)
        // Every endpoint update restarts the countdown, so calling setStartEnd at least once per
        // counting tick keeps ticksLeft from reaching 0.
        refreshLifetime()
    }

    /**
     * The Vec3 is rebuilt from the synced floats on every read, widening each component to Double;
     * end works the same way.
     */
    val start: Vec3 get() = Vec3(
        f_19804_.m_135370_(START_X).toDouble(),
        f_19804_.m_135370_(START_Y).toDouble(),
        f_19804_.m_135370_(START_Z).toDouble(),
    )

    val end: Vec3 get() = Vec3(
        f_19804_.m_135370_(END_X).toDouble(),
        f_19804_.m_135370_(END_Y).toDouble(),
        f_19804_.m_135370_(END_Z).toDouble(),
    )

    /** Resets the lifetime to 2 ticks; without a refresh the beam discards
     *  itself on the server once the ticks run out. */
    fun refreshLifetime() {
        ticksLeft = 2
    }

    /**
     * Alpha defaults to the same 0.85 as the registered value, so setColor(0f, 1f, 0f) stores (0,
     * 1, 0, 0.85); the channels are stored as given, without clamping.
     */
    fun setColor(r: Float, g: Float, b: Float, a: Float = 0.85f) {
        f_19804_.m_135381_(COLOR_R, r)
        f_19804_.m_135381_(COLOR_G, g)
        f_19804_.m_135381_(COLOR_B, b)
        f_19804_.m_135381_(COLOR_A, a)
    }

    val colorR: Float get() = f_19804_.m_135370_(COLOR_R)
    val colorG: Float get() = f_19804_.m_135370_(COLOR_G)
    val colorB: Float get() = f_19804_.m_135370_(COLOR_B)
    val colorA: Float get() = f_19804_.m_135370_(COLOR_A)

    val isCentered: Boolean get() = f_19804_.m_135370_(CENTERED)
    /**
     * Neither this nor setColor touches ticksLeft; only setStartEnd and refreshLifetime extend the
     * lifetime.
     */
    fun setCentered(centered: Boolean) {
        f_19804_.m_135381_(CENTERED, centered)
    }

    /**
     * Positions are saved as doubles widened from the stored floats, and ticksLeft is saved so a
     * reloaded beam resumes its countdown instead of restarting at 2.
     */
    override fun m_7380_(tag: CompoundTag) {
        tag.m_128347_("startX", f_19804_.m_135370_(START_X).toDouble())
        tag.m_128347_("startY", f_19804_.m_135370_(START_Y).toDouble())
        tag.m_128347_("startZ", f_19804_.m_135370_(START_Z).toDouble())
        tag.m_128347_("endX", f_19804_.m_135370_(END_X).toDouble())
        tag.m_128347_("endY", f_19804_.m_135370_(END_Y).toDouble())
        tag.m_128347_("endZ", f_19804_.m_135370_(END_Z).toDouble())
        tag.m_128405_("ticksLeft", ticksLeft)
        tag.m_128350_("colorR", f_19804_.m_135370_(COLOR_R))
        tag.m_128350_("colorG", f_19804_.m_135370_(COLOR_G))
        tag.m_128350_("colorB", f_19804_.m_135370_(COLOR_B))
        tag.m_128350_("colorA", f_19804_.m_135370_(COLOR_A))
        tag.m_128379_("centered", f_19804_.m_135370_(CENTERED))
    }

    override fun m_7378_(tag: CompoundTag) {
        f_19804_.m_135381_(START_X, tag.m_128459_("startX").toFloat())
        f_19804_.m_135381_(START_Y, tag.m_128459_("startY").toFloat())
        f_19804_.m_135381_(START_Z, tag.m_128459_("startZ").toFloat())
        f_19804_.m_135381_(END_X, tag.m_128459_("endX").toFloat())
        f_19804_.m_135381_(END_Y, tag.m_128459_("endY").toFloat())
        f_19804_.m_135381_(END_Z, tag.m_128459_("endZ").toFloat())
        // A loaded value of 0 or below becomes 1, so it is removed on the next counting tick,
        // while a saved 5 stays 5.
        ticksLeft = tag.m_128451_("ticksLeft").coerceAtLeast(1)
        // Tags without the color/centered keys leave the current values unchanged.
        if (tag.m_128441_("colorR")) {
            // Only the presence of colorR is checked, and that alone decides that all four
            // channels are read from the tag.
            f_19804_.m_135381_(COLOR_R, tag.m_128457_("colorR"))
            f_19804_.m_135381_(COLOR_G, tag.m_128457_("colorG"))
            f_19804_.m_135381_(COLOR_B, tag.m_128457_("colorB"))
            f_19804_.m_135381_(COLOR_A, tag.m_128457_("colorA"))
        }
        if (tag.m_128441_("centered")) {
            f_19804_.m_135381_(CENTERED, tag.m_128471_("centered"))
        }
    }
}
