/*
 * Wraps an optional list of XCEpgItem entries, which defaults to null.
 */
package pw.bribenix.xc.helpers

data class XCEpgList (
    val epg_listings: ArrayList<XCEpgItem>? = null
)
