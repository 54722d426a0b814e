package melvelio.mods.geneticscompoundvedition.util

import net.minecraft.world.SimpleContainer
import net.minecraft.world.level.block.entity.BlockEntity

/**
 * A SimpleContainer that marks its owning block entity as changed whenever its contents change,
 * so the owner is saved with them.
 */
open class ImprovedSimpleContainer(private val owner: BlockEntity, size: Int) : SimpleContainer(size) {
    override fun m_6596_() {
        super.m_6596_()
        owner.setChanged()
    }
}
