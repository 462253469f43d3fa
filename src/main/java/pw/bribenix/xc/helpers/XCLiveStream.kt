/*
 * Describes one live channel; num, stream_id and tv_archive are non-null Ints, while name, icon,
 * category and direct_source may be null.
 */
package pw.bribenix.xc.helpers

data class XCLiveStream(
    val num: Int,
    val name: String?,
    private val stream_type: String?,
    val stream_id: Int,
    val stream_icon: String?,
    private val epg_channel_id: String?,
    private val added: String?,
    val category_id: String?,
    private val custom_sid: String?,
    val tv_archive: Int,
    val direct_source: String?,
    private val tv_archive_duration: Int
)
