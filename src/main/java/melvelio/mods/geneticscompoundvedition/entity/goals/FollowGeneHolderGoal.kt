package melvelio.mods.geneticscompoundvedition.entity.goals

import java.util.EnumSet

import melvelio.mods.geneticscompoundvedition.attachment.GenesData
import melvelio.mods.geneticscompoundvedition.registry.ModGenes

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.phys.AABB

/**
 * Goal that makes an entity follow living entities that have the FOLLOWER gene.
 * 
 * @param mob The mob that will follow
 * @param speedModifier The speed at which to follow (default 1.0)
 * @param stopDistance The distance to maintain from the target entity
 * @param startDistance Currently unused by this goal
 * @param searchRadius The radius to search for follower gene holders
 */
class FollowGeneHolderGoal(
    private val mob: PathfinderMob,
    private val speedModifier: Double = 1.0,
    private val stopDistance: Float = 2.0f,
    private val startDistance: Float = 10.0f,
    private val searchRadius: Double = 16.0
) : Goal() {
    
    /**
     * Held between calls and set back to null whenever following ends, so an old entity is never
     * reused.
     */
    private var targetEntity: LivingEntity? = null
    private var timeToRecalcPath: Int = 0
    
    init {
        // MOVE and LOOK are both declared because m_8037_ paths toward the target and turns to
        // look at it.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }
    
    /**
     * Rescans on every call, so the nearest holder is picked again each time rather than kept.
     */
    override fun m_8036_(): Boolean {
        // Search for nearest follower gene holder
        targetEntity = findNearestFollowerGeneHolder()
        return targetEntity != null
    }
    
    /**
     * Each failed check also clears targetEntity, and m_8037_ then returns early.
     */
    override fun m_8045_(): Boolean {
        val target = targetEntity ?: return false
        
        // Check if target is still valid
        if (!target.m_6084_()) {
            targetEntity = null
            return false
        }
        
        // Check if target still has the follower gene
        if (!GenesData.hasGene(target, ModGenes.FOLLOWER)) {
            targetEntity = null
            return false
        }
        
        // Check if we're still within search radius
        val distanceSqr = mob.m_20280_(target)
        // Compared squared: a radius of 16 gives a limit of 256, with no square root needed.
        if (distanceSqr > searchRadius * searchRadius) {
            targetEntity = null
            return false
        }
        
        return true
    }
    
    override fun m_8056_() {
        // Starting at zero makes the first m_8037_ call drop to -1 and request a path at once.
        timeToRecalcPath = 0
    }
    
    override fun m_8041_() {
        targetEntity = null
        mob.m_21573_().m_26573_()
    }
    
    override fun m_8037_() {
        val target = targetEntity ?: return
        
        // Make the mob look at the target
        mob.m_21563_().m_24960_(target, 10.0f, mob.m_8132_().toFloat())
        
        // Recalculate path periodically
        timeToRecalcPath--
        if (timeToRecalcPath <= 0) {
            // Path requests are spaced out instead of sent on every call; the countdown restarts
            // from m_183277_(10).
            timeToRecalcPath = m_183277_(10)
            
            // Squared as well, so a stopDistance of 2 is compared against 4.
            val distanceSqr = mob.m_20280_(target)
            
            // If we're too far, move towards the target
            if (distanceSqr > stopDistance * stopDistance) {
                mob.m_21573_().m_5624_(target, speedModifier)
            } else {
                // If we're close enough, stop moving
                mob.m_21573_().m_26573_()
            }
        }
    }
    
    /**
     * Finds the nearest living entity with the FOLLOWER gene.
     */
    private fun findNearestFollowerGeneHolder(): LivingEntity? {
        // Create a bounding box around the mob
        val searchBox = AABB.m_165882_(
            mob.m_20182_(),
            searchRadius * 2,
            searchRadius * 2,
            searchRadius * 2
        )
        
        // Get all living follower gene holders in the search area
        val entities = mob.m_9236_().m_6443_(
            LivingEntity::class.java,
            searchBox
        ) { entity ->
            entity.m_6084_() &&
            entity != mob &&
            GenesData.hasGene(entity, ModGenes.FOLLOWER)
        }
        
        // No candidates gives null, which makes m_8036_ report false.
        if (entities.isEmpty()) {
            return null
        }
        
        // Find the nearest one
        return entities.minByOrNull { mob.m_20280_(it) }
    }
}
