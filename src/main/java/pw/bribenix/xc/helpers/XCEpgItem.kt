/*
 * Holds one programme guide entry; only title and description can be reassigned, and private
 * fields such as start and end cannot be read outside the class.
 */
package pw.bribenix.xc.helpers

data class XCEpgItem(
    val id: String?,
    private val epg_id: String?,
    var title: String,
    private val lang: String?,
    private val start: String?,
    private val end: String?,
    var description: String,
    private val channel_id: String?,
    val start_timestamp: String,
    val stop_timestamp: String,
    private val now_playing: Int?,
    val has_archive: Int?
)
