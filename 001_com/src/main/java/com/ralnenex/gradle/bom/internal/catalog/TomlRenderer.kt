/*
 * Writes a generated catalog as TOML text, with [versions], [plugins] and [libraries] tables in
 * that order. When a BOM is given, it adds a version entry and a library line, both under the
 * fixed ref name "catalog".
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.internal.application.BomCatalogOptions
import com.ralnenex.gradle.bom.model.BillOfMaterials

internal class TomlRenderer {
    fun render(
        catalog: GeneratedCatalog,
        options: BomCatalogOptions,
        bom: BillOfMaterials?,
    ): String {
        val bomVersionRefName = "catalog"

        // One map keyed by alias: plugins go in first, so a library with the same alias replaces
        // that plugin's version but keeps its position.
        val versions =
            buildMap {
                catalog.plugins.forEach { put(it.alias, it.version) }
                catalog.libraries.forEach { put(it.alias, it.version) }
            }
        return buildString {
            appendLine("[versions]")

            bom?.let {
                appendLine(it.toLibrary().asVersionRef(bomVersionRefName))
            }

            // Version entries are written even when includeVersions is false.
            versions.forEach { (key, version) ->
                appendLine("$key = \"$version\"")
            }

            appendLine()
            appendLine("[plugins]")

            catalog.plugins.forEach { plugin ->
                appendLine(plugin.withVersionRef())
            }

            appendLine()
            appendLine("[libraries]")

            bom?.let {
                appendLine(it.toLibrary().withVersionRef(bomVersionRefName))
            }

            for (library in catalog.libraries) {
                if (options.includeVersions) {
                    appendLine(library.withVersionRef())
                } else {
                    appendLine(library.asComment())
                    appendLine(library.withoutVersion())
                }
            }
        }
    }
}
