/*
 * Lookup key for CatalogStore; data-class equality means fingerprint, catalog name and version
 * must all match.
 */
package com.ralnenex.gradle.bom.internal.application

internal data class CatalogKey(
    val fingerprint: String,
    val catalogName: String,
    val version: String,
)
