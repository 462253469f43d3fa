package pw.bribenix.xc.helpers

/**
 * get_series_info: the seasons, the series info and the episodes keyed by season number.
 */
data class XCSeriesInfo(
    val seasons: ArrayList<XCSeriesSeason>,
    val info: XCSeriesFilmInfo?,
    val episodes: HashMap<String, ArrayList<XCSeriesEpisode>>?
)
