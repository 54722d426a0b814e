package melvelio.mods.geneticscompoundvedition

import launcher.Launcher
import net.minecraft.server.level.ServerPlayer

// What the job tests share: reading a player's chat, and the psychic link request two players go through.

internal fun ServerPlayer.read(text: String) = receivedMessages.any { it.string.contains(text) }

internal fun Launcher.said(text: String) = currentPlayer().read(text)

// Alex stands 4 blocks from Steve; Steve, holding Psychic Link, looks at him and asks; Alex becomes the current player.
internal fun Launcher.askPsychicLink(): Pair<ServerPlayer, ServerPlayer> {
    val alex = join("Alex")
    alex.teleportTo(4.5, 64.0, 0.5)
    val steve = join("Steve")
    run("/compoundv give Steve psychic_link")
    run("look Alex")
    run("press activate_power")
    run("switch Alex")
    return steve to alex
}
