package pw.bribenix.xc.helpers

/**
 * season_number is the key of the season's episodes. Every other field may be null.
 */
data class XCSeriesSeason(
    val season_number: Long,
    val name: String?,
    val overview: String?,
    val air_date: String?,
    val cover: String?
)
