package pw.bribenix.xc.helpers

/**
 * The panel's user_info. exp_date is epoch seconds and max_connections comes as text.
 */
data class XCUserInfo(
    val username: String,
    val password: String,
    val message: String?,
    val auth: Int?,
    val status: String?,
    val exp_date: String?,
    val max_connections: String?
)
