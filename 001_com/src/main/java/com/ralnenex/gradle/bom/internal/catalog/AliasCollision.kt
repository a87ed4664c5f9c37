/*
 * Groups the artifacts that share one alias within a catalog section.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.model.CatalogArtifact

internal data class AliasCollision(
    val section: CatalogSection,
    val alias: String,
    val artifacts: List<CatalogArtifact>,
)
