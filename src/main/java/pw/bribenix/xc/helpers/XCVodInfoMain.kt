/*
 * Groups an XCVodInfo and an XCMovieData into one value, either of which may be null.
 */
package pw.bribenix.xc.helpers

data class XCVodInfoMain(
    val info: XCVodInfo?,
    val movie_data: XCMovieData?
)
