package pw.bribenix.xc.helpers

/**
 * One entry of get_series. backdrop_path may come as a list or as a single value.
 */
data class XCSeriesStream(
    val series_id: Int,
    val name: String?,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val backdrop_path: Any?,
    val category_id: String?
)
