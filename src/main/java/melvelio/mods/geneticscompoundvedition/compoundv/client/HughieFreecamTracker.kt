/*
 * Holds client-side state for a leash overlay. show sets active and records an origin point, a
 * distance limit and a deadline. hide clears only the flag and leaves the other values as they
 * were.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.client

/**
 * HUD tracker for Hughie Freecam overlay (leash distance bar).
 */
object HughieFreecamTracker {
    var active: Boolean = false
    var originX: Double = 0.0
    var originY: Double = 0.0
    var originZ: Double = 0.0
    var distanceLimit: Double = 0.0
    var deadlineMs: Long = 0

    fun show(originX: Double, originY: Double, originZ: Double, distanceLimit: Double, deadlineMs: Long) {
        active = true
        this.originX = originX
        this.originY = originY
        this.originZ = originZ
        this.distanceLimit = distanceLimit
        this.deadlineMs = deadlineMs
    }

    fun hide() {
        active = false
    }

    fun distanceTo(x: Double, y: Double, z: Double): Double {
        val dx = x - originX
        val dy = y - originY
        val dz = z - originZ
        // This is the straight-line distance from the stored origin, so an offset of (3, 4, 0)
        // gives 5.
        return Math.sqrt(dx * dx + dy * dy + dz * dz)
    }
}
