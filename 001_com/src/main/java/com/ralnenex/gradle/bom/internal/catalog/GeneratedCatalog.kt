/*
 * Holds the generator's output: sorted libraries and plugins without shared aliases, plus the
 * collisions that were left out.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.model.Library
import com.ralnenex.gradle.bom.model.Plugin

internal data class GeneratedCatalog(
    val libraries: List<Library>,
    val plugins: List<Plugin>,
    val collisions: List<AliasCollision>,
)
