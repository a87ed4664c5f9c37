/*
 * Carries the fromBom settings as plain values. A null generationIdentity makes the installer key
 * its cache by rendered TOML.
 */
package com.ralnenex.gradle.bom.internal.application

import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.SummaryLevel

data class BomCatalogOptions(
    val includeVersions: Boolean,
    val summaryLevel: SummaryLevel,
    val dependencyOverrides: List<Pair<String, (CatalogArtifact) -> String>>,
    val generationIdentity: String?,
)
