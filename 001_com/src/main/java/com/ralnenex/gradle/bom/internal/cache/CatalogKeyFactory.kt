/*
 * Builds catalog cache keys that pair a truncated SHA-256 fingerprint with the catalog name and
 * version. fast hashes the generation inputs, while rendered also hashes the produced TOML text,
 * so its key changes whenever the output changes.
 */
package com.ralnenex.gradle.bom.internal.cache

import com.ralnenex.gradle.bom.internal.application.CatalogKey
import java.security.MessageDigest

internal object CatalogKeyFactory {
    /**
     * The presence flag keeps a null BOM apart from an empty-string BOM, which orEmpty would
     * otherwise make look the same.
     */
    fun fast(
        coordinates: String,
        catalogName: String,
        version: String,
        includeVersions: Boolean,
        bomCoordinates: String?,
        sourceFingerprint: String,
        generationIdentity: String,
    ): CatalogKey = CatalogKey(
        fingerprint = hash(
            coordinates,
            catalogName,
            version,
            includeVersions.toString(),
            (bomCoordinates != null).toString(),
            bomCoordinates.orEmpty(),
            sourceFingerprint,
            generationIdentity,
        ),
        catalogName = catalogName,
        version = version,
    )

    fun rendered(
        coordinates: String,
        catalogName: String,
        version: String,
        sourceFingerprint: String,
        toml: String,
    ): CatalogKey = CatalogKey(
        fingerprint = hash(coordinates, catalogName, version, sourceFingerprint, Sha256.of(toml)),
        catalogName = catalogName,
        version = version,
    )

    // Each part is length-prefixed so that different splits of the same text hash differently.
    private fun hash(vararg parts: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        parts.forEach { part ->
            val bytes = part.toByteArray(Charsets.UTF_8)
            // For example, parts "ab","c" feed 2:ab1:c while "a","bc" feed 1:a2:bc, giving
            // different digests.
            digest.update(bytes.size.toString().toByteArray(Charsets.UTF_8))
            digest.update(':'.code.toByte())
            digest.update(bytes)
        }
        // Keeps only the first 32 characters of the Sha256.hex text.
        return Sha256.hex(digest.digest()).take(32)
    }
}
