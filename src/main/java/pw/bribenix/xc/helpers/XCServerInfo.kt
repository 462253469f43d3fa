package pw.bribenix.xc.helpers

/**
 * The panel's server_info; nothing reads it yet.
 */
data class XCServerInfo(
    private val url: String?
)
