package pw.bribenix.xc.helpers

/**
 * The info part of get_vod_info. Every field may be null.
 */
data class XCVodInfo(
    val movie_image: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val releasedate: String?
)
