package melvelio.mods.geneticscompoundvedition.compoundv.client

// ==================== CROWD / HUGHIE HUD ====================

/**
 * HUD tracker for the Hughie Monologue crowd indicator.
 */
object CrowdHudTracker {
    var watchers: Int = 0
        private set
    var tier: Int = 0
        private set
    private var lastUpdateMs: Long = 0

    fun update(watchers: Int, tier: Int) {
        this.watchers = watchers
        this.tier = tier
        this.lastUpdateMs = System.currentTimeMillis()
    }

    /**
     * lastUpdateMs stays 0 until the first update, so the HUD is hidden before any data arrives.
     */
    val isVisible: Boolean get() {
        // Show HUD for 3 seconds after last update
        return lastUpdateMs > 0 && System.currentTimeMillis() - lastUpdateMs < 3000
    }
}
