/*
 * Keeps catalog TOML files in the Gradle user home, one directory per key fingerprint. save writes
 * through AtomicFileWriter, and find returns the same path once a non-empty file exists there.
 */
package com.ralnenex.gradle.bom.internal.cache

import com.ralnenex.gradle.bom.internal.application.CatalogKey
import com.ralnenex.gradle.bom.internal.application.CatalogStore
import com.ralnenex.gradle.bom.internal.application.StoredCatalog
import java.nio.file.Files
import java.nio.file.Path

internal class FileCatalogStore(
    private val gradleUserHome: Path,
) : CatalogStore {
    override fun find(key: CatalogKey): StoredCatalog? {
        val path = catalogPath(key)
        // A zero-length file counts as a cache miss.
        return if (Files.isRegularFile(path) && Files.size(path) != 0L) StoredCatalog(path) else null
    }

    override fun save(key: CatalogKey, toml: String): StoredCatalog {
        val path = catalogPath(key)
        AtomicFileWriter.write(path, toml)
        return StoredCatalog(path)
    }

    /**
     * For name libs and version 1.2 this gives CATALOGS/<fingerprint>/libs-1.2.versions.toml.
     */
    private fun catalogPath(key: CatalogKey): Path =
        gradleUserHome
            .resolve(FigureGradleUserHomeCaches.CATALOGS)
            .resolve(key.fingerprint)
            .resolve("${key.catalogName}-${key.version}.versions.toml")
}
