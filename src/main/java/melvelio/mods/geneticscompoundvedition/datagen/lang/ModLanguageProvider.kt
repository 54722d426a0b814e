package melvelio.mods.geneticscompoundvedition.datagen.lang

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

/**
 * English text for the mod's translation keys, as ModAdvancementLang adds it. The shipped
 * assets/geneticscompoundvedition/lang/en_us.json holds the same text.
 */
class ModLanguageProvider {
    val translations = linkedMapOf<String, String>()

    fun add(key: String, text: String) {
        translations[key] = text
    }

    companion object {
        fun toComponent(key: String, vararg args: Any): MutableComponent = Component.translatable(key, *args)

        // Same JVM signature as the plain form, hence its own JVM name. The explicit receiver picks
        // the plain form; the extension would match the call too.
        @JvmName("stringToComponent")
        fun String.toComponent(vararg args: Any): MutableComponent = ModLanguageProvider.toComponent(this, *args)
    }
}
