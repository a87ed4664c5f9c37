/*
 * Holds a library's catalog names and Maven coordinates, and joins the coordinates into a
 * `group:artifact:version` dependency string.
 */
package com.ralnenex.gradle.bootstrap.internal

internal data class VersionCatalog(
    val catalogName: String,
    val catalogAccessor: String,
    val group: String,
    val artifact: String,
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var version: String

    /**
     * Must be called only after version is assigned, for example group `g`, artifact `a`, version
     * `1.0` gives `g:a:1.0`.
     */
    fun dependency(): String {
        return "$group:$artifact:$version"
    }
}
