/*
 * Reads the text of a libs.versions.toml file and picks out the catalogs to automate. It parses
 * the text as TOML and turns the versions table into name-to-version pairs. Only names found in a
 * fixed list of sources are kept, and each kept entry becomes a versioned Catalog keyed by its
 * accessor.
 */
package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bom.internal.resolution.getTomlMapper
import com.ralnenex.gradle.bom.model.Catalog
import org.gradle.api.logging.Logging
import tools.jackson.databind.JsonNode

private val log = Logging.getLogger("DependencyResolver")

/**
 * A versions key is automated only if it exactly equals one of these names.
 */
private val automatedVersionCatalogs = listOf(
    CatalogSource.BillOfMaterials(
        name = "platform-version-catalog",
        accessor = "platformLibs",
        group = "com.ralnenex.infrastructure.libraries",
        artifact = "platform-libraries"
    ),
    CatalogSource.VersionCatalog(
        name = "figure-version-catalog",
        accessor = "fLibs",
        group = "com.ralnenex.gradle",
        artifact = "figure-version-catalog"
    ),
    CatalogSource.VersionCatalog(
        name = "provenance-version-catalog",
        accessor = "pLibs",
        group = "com.ralnenex.gradle",
        artifact = "provenance-version-catalog"
    ),
    CatalogSource.VersionCatalog(
        name = "thirdparty-version-catalog",
        accessor = "tpLibs",
        group = "com.ralnenex.gradle",
        artifact = "thirdparty-version-catalog"
    )
)

fun getFigureGradlePluginCatalog(version: String): Pair<String, String> =
    Pair("fgp", "com.ralnenex.gradle:plugin-catalog:$version")

fun String.findVersionCatalogsToAutomate(): Map<String, Catalog> {
    // Any parse failure is logged along with the full text and rethrown as IllegalStateException,
    // so a malformed file stops with its contents shown.
    val toml = try {
        getTomlMapper().readTree(this)!!
    } catch (e: Exception) {
        log.error("Bad toml contents => $this", e)
        throw IllegalStateException(
            "Failed to parse libs.versions.toml file, please fix the following error. \n\n<toml>\n$this\n</toml>\n\n" +
                    "Error caused by ${e.message}"
        )
    }

    // If the versions table is missing, this gives an empty list, so the function returns an empty
    // map.
    val catalogVersions: List<Map.Entry<String, JsonNode>> = toml["versions"]?.properties()?.toList() ?: emptyList()

    log.info("Found ${catalogVersions.size} catalog version(s) in `libs.versions.toml`: [${
        catalogVersions.joinToString(", ") { "\"${it.key}\"" }
    }]")

    val versionMap: Map<String, String> = catalogVersions.associate { it.key to it.value.asString() }
    val catalogsToAutomate = versionMap.filterKeys { key ->
        automatedVersionCatalogs.map { it.name }.contains(key)
    }

    log.info("Found ${catalogsToAutomate.size} catalog(s) to automate")

    // Example: thirdparty-version-catalog = "1.2" becomes a VersionCatalog at version 1.2 under
    // the key tpLibs.
    return catalogsToAutomate.mapNotNull { (catalog, version) ->
        automatedVersionCatalogs.firstOrNull { it.name == catalog }?.resolveToVersion(version)
    }.associateBy { it.accessor }
}
