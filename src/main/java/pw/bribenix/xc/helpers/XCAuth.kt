/*
 * Gson target for the login reply; logOn reads only user_info.
 */
package pw.bribenix.xc.helpers

data class XCAuth(val user_info: XCUserInfo?, private val server_info: XCServerInfo?)
