/*
 * Describes one series episode with its season number, and a nested, nullable info object holds
 * details such as plot and cast.
 */
package pw.bribenix.xc.helpers

data class XCSeriesEpisode(
    val id: String,
    private val episode_num: String?,
    val title: String?,
    val container_extension: String?,
    val info: XCSeriesEpisodeInfo?,
    val custom_sid: String?,
    val added: String?,
    val season: Int,
    val direct_source: String?
)
