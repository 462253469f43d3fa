package pw.bribenix.xc.helpers

/**
 * The info part of get_series_info. backdrop_path is var so XCSeriesInfoNormalize can make it a
 * list.
 */
data class XCSeriesFilmInfo(
    val name: String?,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    var backdrop_path: Any?
)
