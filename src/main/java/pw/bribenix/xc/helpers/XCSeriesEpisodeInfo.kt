/*
 * Holds episode details; duration_secs and bitrate are non-null Ints, while private fields such as
 * rating and genre cannot be read outside the class.
 */
package pw.bribenix.xc.helpers

data class XCSeriesEpisodeInfo(
    val director: String?,
    val plot: String?,
    val cast: String?,
    private val rating: String?,
    val releasedate: String?,
    val movie_image: String?,
    private val genre: String?,
    private val duration_secs: Int,
    private val duration: String?,
    private val bitrate: Int,
    private val imdb_id: String?
)
