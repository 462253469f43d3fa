/*
 * Holds a category id and name, and a private parent_id that defaults to zero.
 */
package pw.bribenix.xc.helpers

data class XCCategorie(
    val category_id: String? = null,
    val category_name: String? = null,
    private val parent_id: Int = 0
)
