/*
 * Lazily reads POWERS_CHAT_GUIDE.md from the classpath on the first getLines call. It maps
 * normalized power id paths to the lines under each Power: header. A missing resource gives an
 * empty map, so every lookup returns an empty list.
 */
package melvelio.mods.geneticscompoundvedition.compoundv.command

object PowerChatGuide {
    private const val RESOURCE_PATH = "POWERS_CHAT_GUIDE.md"
    private val guideByPower: Map<String, List<String>> by lazy { loadGuide() }

    fun getLines(powerIdPath: String): List<String> = guideByPower[powerIdPath].orEmpty()

    private fun loadGuide(): Map<String, List<String>> {
        val stream = javaClass.classLoader.getResourceAsStream(RESOURCE_PATH) ?: return emptyMap()
        val lines = stream.bufferedReader().readLines()

        val out = mutableMapOf<String, MutableList<String>>()
        var currentKeys: List<String> = emptyList()

        for (rawLine in lines) {
            val line = rawLine.trim()
            // A header written as a # Markdown heading is skipped and not read as Power:.
            if (line.isEmpty() || line.startsWith("#")) continue

            if (line.startsWith("Power:")) {
                val header = line.removePrefix("Power:").trim()
                currentKeys = mapHeaderToIds(header)
                // putIfAbsent keeps an existing list, so a repeated header appends to it, and
                // getValue below finds every current key.
                currentKeys.forEach { out.putIfAbsent(it, mutableListOf()) }
                continue
            }

            if (currentKeys.isEmpty()) continue
            val clean = if (line.startsWith("-")) line.removePrefix("-").trim() else line
            currentKeys.forEach { key -> out.getValue(key).add(clean) }
        }

        return out
    }

    private fun mapHeaderToIds(header: String): List<String> {
        return if (header == "Oi / Custom Oi") {
            listOf("oi", "custom_oi")
        } else {
            listOf(normalizeHeader(header))
        }
    }

    /**
     * "Super Speed / Flight" becomes "super_speed_flight", since the split collapses the spaces
     * left by the slash.
     */
    private fun normalizeHeader(header: String): String {
        return header.lowercase()
            .replace("/", " ")
            .replace("-", " ")
            .replace("'", "")
            .trim()
            .split(Regex("\\s+"))
            .joinToString("_")
    }
}
