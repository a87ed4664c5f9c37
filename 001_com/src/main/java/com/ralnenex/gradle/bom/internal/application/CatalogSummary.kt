/*
 * Immutable counts of libraries and plugins, with a separate collision count for each kind.
 */
package com.ralnenex.gradle.bom.internal.application

internal data class CatalogSummary(
    val libraryCount: Int,
    val pluginCount: Int,
    val libraryCollisionCount: Int,
    val pluginCollisionCount: Int,
)
