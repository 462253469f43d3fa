/*
 * Immutable record of one VOD stream entry; only num, stream_id and rating_5based are non-null,
 * and every text field may be null.
 */
package pw.bribenix.xc.helpers

data class XCVodStream(
    val num: Int,
    val name: String?,
    val stream_type: String?,
    val stream_id: Int,
    val stream_icon: String?,
    val rating: String?,
    val rating_5based: Float,
    val added: String?,
    val category_id: String?,
    val container_extension: String?,
    val custom_sid: String?,
    val direct_source: String?
)
