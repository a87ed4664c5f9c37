/*
 * Immutable record of one dependency's group, artifact, version and type, as returned by
 * BomResolver.resolveDependencies.
 */
package com.ralnenex.gradle.bom.internal.application

internal data class ResolvedDependency(
    val group: String,
    val artifact: String,
    val version: String,
    val type: String,
)
