package melvelio.mods.geneticscompoundvedition.compoundv.powers.special

import kotlin.comparisons.compareValues

// Orders map entries by their Int value, highest first
class TelepathyPowerSortComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // b's value comes before a's, so larger Ints sort first. compareValues ranks null lowest,
        // so null values sort last. A non-entry or non-Int value throws ClassCastException.
        val ia = (b as Map.Entry<*, *>).value as Int?
        return compareValues(ia, (a as Map.Entry<*, *>).value as Int?)
    }
}
