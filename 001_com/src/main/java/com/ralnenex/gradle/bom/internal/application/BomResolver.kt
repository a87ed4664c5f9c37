/*
 * Resolution contract: resolveSource yields a BomSource, and resolveDependencies expands that
 * source into ResolvedDependency values.
 */
package com.ralnenex.gradle.bom.internal.application

internal interface BomResolver {
    fun resolveSource(coordinates: String, refresh: Boolean): BomSource
    fun resolveDependencies(source: BomSource): List<ResolvedDependency>
}
