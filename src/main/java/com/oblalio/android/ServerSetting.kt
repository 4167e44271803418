package com.oblalio.android

/**
 * The one server setting. When the system property "server.base" holds a base address (tests and
 * the start command set it to the replacement server on this machine), each server address the
 * app builds goes to that base, with the address's host name as the first path segment:
 * "https://mall.example/api/" becomes "<server.base>/mall.example/api/". Unset, addresses stay
 * as the code names them.
 */
object ServerSetting {
    const val PROPERTY = "server.base"

    private val ADDRESS = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://([^/:?#]+)(:[0-9]+)?(.*)$")

    @JvmStatic
    fun url(address: String): String {
        val base = System.getProperty(PROPERTY)?.trimEnd('/') ?: return address
        val match = ADDRESS.matchEntire(address) ?: return address
        val rest = match.groupValues[3]
        return base + "/" + match.groupValues[1] + (if (rest.startsWith("/")) rest else "/$rest")
    }
}
