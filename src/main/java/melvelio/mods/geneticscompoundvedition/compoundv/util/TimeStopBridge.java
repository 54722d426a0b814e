package melvelio.mods.geneticscompoundvedition.compoundv.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge class that provides access to TimeStopManager without direct compile-time dependency.
 * Uses cached reflection handles for performance.
 */
public class TimeStopBridge {

    // Cached reflection handles for performance (Method and Field types)
    private static boolean initialized = false;
    /**
     * Once either flag is true, ensureInitialized returns at once. A failure is never retried, so
     * every lookup answers false for the rest of the run.
     */
    private static boolean initFailed = false;

    // Class references
    private static Class<?> timeStopManagerClass;
    /**
     * Read from the public static INSTANCE field. Every cached TimeStopManager method is invoked
     * on this object.
     */
    private static Object timeStopManagerInstance;

    // Method references
    private static Method getFrozenDataMethod;
    private static Method isPositionInTimestopMethod;
    private static Method isEntityTemporallyHiddenMethod;

    // FrozenEntityData class and getters
    private static Class<?> frozenEntityDataClass;
    private static Method getSavedXMethod;
    private static Method getSavedYMethod;
    private static Method getSavedZMethod;
    private static Method getSavedYBodyRotMethod;
    private static Method getSavedYHeadRotMethod;

    /**
     * Initialize reflection cache on first use.
     */
    private static void ensureInitialized() {
        if (initialized || initFailed) return;

        // All lookups share one try block. If any class, field or method is missing, the whole
        // bridge is marked failed, not just that part. getField and getMethod find only public
        // members.
        try {
            System.out.println("[TimeStopBridge] Initializing reflection for TimeStopManager...");

            // Get TimeStopManager class and INSTANCE field
            timeStopManagerClass = Class.forName("melvelio.mods.geneticscompoundvedition.compoundv.util.TimeStopManager");
            System.out.println("[TimeStopBridge] Found TimeStopManager class");

            // get(null) works because INSTANCE is static. An instance field would throw here and
            // fail initialization.
            Field instanceField = timeStopManagerClass.getField("INSTANCE");
            timeStopManagerInstance = instanceField.get(null);
            System.out.println("[TimeStopBridge] Got TimeStopManager INSTANCE");

            // Cache method handles
            getFrozenDataMethod = timeStopManagerClass.getMethod("getFrozenData", UUID.class);
            System.out.println("[TimeStopBridge] Found getFrozenData method");

            // Level is loaded so the parameter types match the target signature exactly. getMethod
            // fails on any mismatch, including a boxed Double in place of double.
            Class<?> levelClass = Class.forName("net.minecraft.world.level.Level");
            isPositionInTimestopMethod = timeStopManagerClass.getMethod("isPositionInTimestop",
                levelClass,
                double.class, double.class, double.class);
            System.out.println("[TimeStopBridge] Found isPositionInTimestop method");

            frozenEntityDataClass = Class.forName("melvelio.mods.geneticscompoundvedition.compoundv.util.FrozenEntityData");
            System.out.println("[TimeStopBridge] Found FrozenEntityData class");

            // Cache isEntityTemporallyHidden method
            isEntityTemporallyHiddenMethod = timeStopManagerClass.getMethod("isEntityTemporallyHidden", UUID.class);
            System.out.println("[TimeStopBridge] Found isEntityTemporallyHidden method");

            // Cache all getter methods for FrozenEntityData
            getSavedXMethod = frozenEntityDataClass.getMethod("getSavedX");
            getSavedYMethod = frozenEntityDataClass.getMethod("getSavedY");
            getSavedZMethod = frozenEntityDataClass.getMethod("getSavedZ");
            getSavedYBodyRotMethod = frozenEntityDataClass.getMethod("getSavedYBodyRot");
            getSavedYHeadRotMethod = frozenEntityDataClass.getMethod("getSavedYHeadRot");
            System.out.println("[TimeStopBridge] Found all getter methods");

            // Set last, so a lookup that throws partway never leaves the bridge marked ready.
            initialized = true;
            System.out.println("[TimeStopBridge] \u2713 Successfully initialized reflection for TimeStopManager!");
        } catch (Exception e) {
            initFailed = true;
            System.err.println("[TimeStopBridge] \u2717 Failed to initialize reflection:");
            e.printStackTrace();
        }
    }

    /**
     * Check if an entity is frozen by timestop, and if so, restore its frozen state.
     */
    public static boolean handleFrozenEntityTick(Entity entity) {
        ensureInitialized();
        // Without reflection, every entity is treated as not frozen and ticks normally.
        if (initFailed) return false;

        try {
            UUID uuid = entity.m_20148_();

            // Get FrozenData
            Object frozenData = getFrozenDataMethod.invoke(timeStopManagerInstance, uuid);

            // A null from getFrozenData means the entity is not frozen.
            if (frozenData == null) {
                return false; // Not frozen
            }

            // Get saved position using cached methods
            double savedX = (Double) getSavedXMethod.invoke(frozenData);
            // These casts unbox the getter results. A null or a value of another type throws
            // before any entity field is written, and the catch reports not frozen.
            double savedY = (Double) getSavedYMethod.invoke(frozenData);
            double savedZ = (Double) getSavedZMethod.invoke(frozenData);
            float savedYBodyRot = (Float) getSavedYBodyRotMethod.invoke(frozenData);
            float savedYHeadRot = (Float) getSavedYHeadRotMethod.invoke(frozenData);

            // Restore frozen state
            entity.m_6034_(savedX, savedY, savedZ);
            entity.m_20256_(Vec3.f_82478_);

            // Sync all tick values to prevent lerping
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.f_19790_ = entity.m_20185_();
            entity.f_19791_ = entity.m_20186_();
            entity.f_19792_ = entity.m_20189_();
            entity.f_19860_ = entity.m_146909_();
            entity.f_19859_ = entity.m_146908_();
            entity.f_19867_ = entity.f_19787_;

            // Restore rotations
            if (entity instanceof LivingEntity living) {
                living.f_20883_ = savedYBodyRot;
                living.f_20884_ = savedYBodyRot;
                living.f_20885_ = savedYHeadRot;
                living.f_20886_ = savedYHeadRot;
                living.f_20921_ = 0.0f;
                living.f_20920_ = 0.0f;

                // Prevent attacking and targeting
                if (entity instanceof Mob mob) {
                    mob.m_6710_(null);
                    mob.m_6703_(null);
                }
            }

            // True tells the caller to cancel the vanilla tick.
            return true; // Was frozen and handled
        } catch (Exception e) {
            // Any reflection or cast failure also lands here, so an error looks the same as not
            // being frozen.
            return false; // Not frozen or error
        }
    }

    /**
     * Stop an entity's ticking (lerping, animation, etc.) by resetting all tick values.
     */
    public static void stopTick(Entity entity) {
        // Reset previous position values to prevent lerping
        entity.f_19854_ = entity.m_20185_();
        entity.f_19855_ = entity.m_20186_();
        entity.f_19856_ = entity.m_20189_();
        entity.f_19790_ = entity.m_20185_();
        entity.f_19791_ = entity.m_20186_();
        entity.f_19792_ = entity.m_20189_();

        // Stop all rotation lerping
        entity.f_19860_ = entity.m_146909_();
        entity.f_19859_ = entity.m_146908_();

        // Stop walking animation
        entity.f_19867_ = entity.f_19787_;

        // This method uses no reflection, so it works even when initialization failed. Values come
        // from the entity's own fields, not from FrozenEntityData, so it holds whatever pose the
        // entity has now.
        if (entity instanceof LivingEntity living) {
            living.f_20884_ = living.f_20883_;
            living.f_20886_ = living.f_20885_;
            living.f_20920_ = living.f_20921_;
            living.f_19867_ = living.f_19787_;
        }
    }

    /**
     * Check if a position is within timestop range.
     * This wraps TimeStopManager.isPositionInTimestop() via reflection to avoid compile-time dependencies.
     *
     * @param level The level to check in
     * @param x The x coordinate
     * @param y The y coordinate
     * @param z The z coordinate
     * @return true if position is within timestop range, false otherwise
     */
    public static boolean isInTimestopRange(Object level, double x, double y, double z) {
        ensureInitialized();
        // When initialization failed, every position counts as outside any timestop.
        if (initFailed) return false;

        try {
            // level is typed Object. An argument that is not a Level makes invoke throw
            // IllegalArgumentException, which the catch turns into false.
            Boolean result = (Boolean) isPositionInTimestopMethod.invoke(timeStopManagerInstance, level, x, y, z);
            // A null Boolean counts as false.
            return result != null && result;
        } catch (Exception e) {
            // If we can't check, assume not in range
            return false;
        }
    }

    /**
     * Check if an entity is temporally hidden.
     *
     * @param uuid The UUID of the entity to check
     * @return true if entity is hidden, false otherwise
     */
    public static boolean isEntityTemporallyHidden(UUID uuid) {
        ensureInitialized();
        if (initFailed) return false;

        try {
            // As in isInTimestopRange, a failure, a null result or a bad argument all read as not
            // hidden.
            Boolean result = (Boolean) isEntityTemporallyHiddenMethod.invoke(timeStopManagerInstance, uuid);
            return result != null && result;
        } catch (Exception e) {
            return false;
        }
    }
}
