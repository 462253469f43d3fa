/*
 * Describes one movie entry; every field has a default value, so it can be built with no
 * arguments.
 */
package pw.bribenix.xc.helpers

data class XCMovieData(
    val stream_id: Int = 0,
    val name: String = "",
    private val added: String = "",
    private val category_id: String = "",
    val container_extension: String = "",
    private val custom_sid: String? = "",
    val direct_source: String = "",
    val is_series: Boolean = false
)
