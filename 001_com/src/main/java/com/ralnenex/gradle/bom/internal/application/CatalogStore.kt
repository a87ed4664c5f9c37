/*
 * Storage contract keyed by CatalogKey: find may return null, and save takes TOML text and returns
 * a StoredCatalog.
 */
package com.ralnenex.gradle.bom.internal.application

internal interface CatalogStore {
    fun find(key: CatalogKey): StoredCatalog?
    fun save(key: CatalogKey, toml: String): StoredCatalog
}
