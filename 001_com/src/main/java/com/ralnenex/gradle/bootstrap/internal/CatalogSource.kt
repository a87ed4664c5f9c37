/*
 * Describes where a catalog comes from by name, accessor and Maven coordinates, but without a
 * version. resolveToVersion pairs a source with a concrete version and builds the bom.model
 * Catalog of the same kind, passing its four fields through unchanged.
 */
package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bom.model.Catalog

sealed interface CatalogSource {
    val name: String
    val accessor: String
    val group: String
    val artifact: String

    /**
     * Called once a version is known, for example from a versions table; the built Catalog keeps
     * this source's accessor.
     */
    fun resolveToVersion(version: String): Catalog

    data class VersionCatalog(
        override val name: String,
        override val accessor: String,
        override val group: String,
        override val artifact: String
    ) : CatalogSource {
        override fun resolveToVersion(version: String): Catalog =
            com.ralnenex.gradle.bom.model.VersionCatalog(
                name = name,
                accessor = accessor,
                group = group,
                artifact = artifact,
                version = version
            )
    }

    data class BillOfMaterials(
        override val name: String,
        override val accessor: String,
        override val group: String,
        override val artifact: String
    ) : CatalogSource {
        override fun resolveToVersion(version: String): Catalog =
            com.ralnenex.gradle.bom.model.BillOfMaterials(
                name = name,
                accessor = accessor,
                group = group,
                artifact = artifact,
                version = version
            )
    }
}
