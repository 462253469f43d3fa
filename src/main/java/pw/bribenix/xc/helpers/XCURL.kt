package pw.bribenix.xc.helpers

/**
 * The settings file: the middleware URL and the stream format; either may be missing.
 */
data class XCURL(
    val url: String?,
    val format: String?
)
