/*
 * Result of an install: the stored catalog, whether it came from the cache, a nullable summary,
 * and the alias collisions found.
 */
package com.ralnenex.gradle.bom.internal.application

import com.ralnenex.gradle.bom.internal.catalog.AliasCollision

internal data class InstallResult(
    val catalog: StoredCatalog,
    val cacheOutcome: CacheOutcome,
    val summary: CatalogSummary?,
    val collisions: List<AliasCollision>,
)
