// Stand-in for net.minecraft.world.entity.Mob (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

// Goals and target goals run every server tick unless the mob has no AI.
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    public PathNavigation f_21344_; // navigation
    public LookControl f_21365_; // lookControl
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21344_ = new PathNavigation(this, level);
        f_21365_ = new LookControl(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Adds only follow range at 16; the game's Mob also adds attack knockback.
        return createLivingAttributes().add(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() {
    }

    public PathNavigation getNavigation() {
        return f_21344_;
    }

    public PathNavigation m_21573_() {
        return getNavigation();
    }

    public LookControl m_21563_() {
        return f_21365_;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public LivingEntity m_5448_() {
        return getTarget();
    }

    // Forge's change-target event may cancel the change or pick another target.
    public void setTarget(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        target = event.getNewTarget();
    }

    public void m_6710_(LivingEntity newTarget) {
        setTarget(newTarget);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean value) {
        noAi = value;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean m_21532_() {
        return persistenceRequired;
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public int m_8132_() {
        return 40;
    }

    // Attack damage comes from the attribute; a mob without it deals none.
    public boolean doHurtTarget(Entity target) {
        // Uses only the attack damage attribute; the game's Mob also adds enchantment damage,
        // knockback and fire aspect.
        AttributeInstance damage = getAttribute(Attributes.f_22281_);
        boolean hurt = target.m_6469_(damageSources().m_269333_(this), damage == null ? 0.0f : (float) damage.getValue());
        if (hurt) m_21335_(target);
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs just both goal selectors, targets first, each tick; the game's Mob also ticks
        // sensing, navigation and move, look and jump control.
        if (!noAi && !level().f_46443_ && isAlive()) {
            if (target != null && !target.isAlive()) target = null;
            f_21346_.tick();
            f_21345_.tick();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.getBoolean("NoAI");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
