package melvelio.mods.geneticscompoundvedition.compoundv.client

import net.minecraft.client.Minecraft
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource

object PowerChargeTracker {
    var isCharging = false
        private set
    private var chargeStartTime: Long = 0
    private var lastMilestone: Long = 0
    private const val MAX_CHARGE_TIME = 5000L // 5 seconds to reach full charge
    
    fun startCharging() {
        // A repeated call while already charging keeps the original start time.
        if (!isCharging) {
            isCharging = true
            chargeStartTime = System.currentTimeMillis()
            lastMilestone = 0
        }
    }
    
    fun getChargePower(): Float {
        if (!isCharging) return 0f
        
        val chargeTime = System.currentTimeMillis() - chargeStartTime
        // For example, 1250 ms gives 0.25 raw and 0.5 after the square root; 5000 ms and beyond
        // give 1.
        val rawPower = (chargeTime.toFloat() / MAX_CHARGE_TIME).coerceIn(0f, 1f)
        // 冲量倍率使用平方根映射，让连续蓄力在前期更明显地提升；实际充能时间仍保持 0–100%。
        return kotlin.math.sqrt(rawPower)
    }
    
    val chargeMillis: Long get() {
        if (!isCharging) return 0L
        // Unlike getChargePower, this value is not capped at MAX_CHARGE_TIME.
        return System.currentTimeMillis() - chargeStartTime
    }
    
    fun tick() {
        if (!isCharging) return
        
        val chargePower = getChargePower()
        val currentTime = System.currentTimeMillis()
        
        // Track charge milestones (25%, 50%, 75%, 100%)
        val milestone = when {
            // lastMilestone holds the last milestone (1 to 4) reached. Checks run from the highest
            // down, so passing several in one tick records only the highest. With the square-root
            // mapping, the milestones fall at about 312, 1250, 2812 and 5000 ms.
            chargePower >= 1f && lastMilestone < 4 -> 4
            chargePower >= 0.75f && lastMilestone < 3 -> 3
            chargePower >= 0.5f && lastMilestone < 2 -> 2
            chargePower >= 0.25f && lastMilestone < 1 -> 1
            else -> -1
        }
        
        if (milestone > 0) {
            lastMilestone = milestone.toLong()
            val volumeBoost = 0.8f + (chargePower * 0.6f) // Volume increases with charge
        }
        
        // Spawn charging particles around the player
        spawnChargeParticles(chargePower)
    }
    
    fun releaseCharge(): Float {
        // Power is read before the flag clears, because getChargePower returns 0 once isCharging
        // is false.
        val chargePower = getChargePower()
        isCharging = false
        chargeStartTime = 0
        lastMilestone = 0
        return chargePower
    }
    
    fun cancelCharge() {
        isCharging = false
        chargeStartTime = 0
        lastMilestone = 0
    }
    
    private fun playChargeSound(volume: Float, pitch: Float) {
        val minecraft = Minecraft.getInstance()
        // Does nothing when there is no local player.
        val player = minecraft.player ?: return
        
        if (minecraft.level != null) {
            minecraft.level?.playLocalSound(
                player.x, player.y, player.z,
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                volume,
                pitch,
                false
            )
        }
    }
    
    private fun spawnChargeParticles(chargePower: Float) {
        // Optional: Add particle effects for visual feedback
    }
}
