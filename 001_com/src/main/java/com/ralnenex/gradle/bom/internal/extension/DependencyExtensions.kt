/*
 * Maps Maven dependencies to catalog libraries or plugins and renders catalog artifacts as quoted,
 * comma-separated coordinates.
 */
package com.ralnenex.gradle.bom.internal.extension

import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.Library
import com.ralnenex.gradle.bom.model.Plugin
import org.apache.maven.model.Dependency

fun Dependency.isPlugin() = artifactId.endsWith("gradle.plugin")
fun Dependency.toLibrary(alias: String) = Library(alias, groupId, artifactId, version)
/**
 * The artifact ID is not passed on; only the alias, group and version reach the plugin.
 */
fun Dependency.toPlugin(alias: String) = Plugin.fromMarkerArtifact(alias, groupId, version)
fun Iterable<CatalogArtifact>.toPrettyList() = joinToString(", ") { "\"${it.coordinates}\"" }
