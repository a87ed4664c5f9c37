/*
 * Wraps the path of a catalog, as returned by both CatalogStore.find and CatalogStore.save.
 */
package com.ralnenex.gradle.bom.internal.application

import java.nio.file.Path

internal data class StoredCatalog(
    val path: Path,
)
