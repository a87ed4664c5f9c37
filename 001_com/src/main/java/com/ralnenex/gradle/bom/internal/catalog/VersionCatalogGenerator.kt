/*
 * Turns a BOM's managed dependencies into sorted library and plugin entries for a version catalog.
 * generate gets the artifact's resolved model from the EffectiveModelBuilder, keeps jar entries
 * and splits plugins from libraries. It derives each alias from the artifactId and then applies
 * the first matching dependency override. Entries whose final aliases still clash are dropped and
 * reported through PostBuildMessages at the configured summary level. The returned
 * GeneratedCatalog holds the surviving entries and the number of colliding aliases.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.FromBomConfiguration
import com.ralnenex.gradle.bom.internal.extension.hasMultipleElements
import com.ralnenex.gradle.bom.internal.extension.isPlugin
import com.ralnenex.gradle.bom.internal.extension.toLibrary
import com.ralnenex.gradle.bom.internal.extension.toPlugin
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.internal.resolution.EffectiveModelBuilder
import com.ralnenex.gradle.bom.internal.util.prettyPrint
import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.Library
import com.ralnenex.gradle.bom.model.Plugin
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.apache.maven.model.Dependency

internal class VersionCatalogGenerator(
    private val artifact: Artifact,
    private val modelBuilder: EffectiveModelBuilder,
    private val fromBomConfiguration: FromBomConfiguration,
    private val postBuildMessages: PostBuildMessages,
    private val dependencyMatcher: (String, String) -> Boolean
) {

    /**
     * Read once at construction, so every generate call uses the overrides as they were at that
     * moment.
     */
    private val dependencyOverrides = fromBomConfiguration.dependencyOverrides.get()

    fun generate(): GeneratedCatalog {
        // Read on each call, unlike the overrides.
        val summaryLevel = fromBomConfiguration.summaryLevel.get()
        // Only jar entries are kept, and the first entry per group:artifact wins, so a coordinate
        // listed twice yields one entry. A POM without dependencyManagement yields none.
        val dependencies =
            modelBuilder.resolve(artifact).dependencyManagement?.dependencies.orEmpty().filter {
                it.type == "jar"
            }.distinctBy { "${it.groupId}:${it.artifactId}" }
        // isPlugin decides the side; partition keeps the original order within each list.
        val (allPluginDeps, allLibraryDeps) = dependencies.partition { it.isPlugin() }

        // Sorting comes after rewrite, so the order follows the final alias; the cast is needed
        // because rewrite returns CatalogArtifact.
        val allLibraries = allLibraryDeps
            .map { it.toLibrary(it.aliasFor()).rewrite() }
            .sortedBy { it.alias } as List<Library>

        val allPlugins = allPluginDeps
            .map { it.toPlugin(it.aliasFor()).rewrite() }
            .sortedBy { it.alias } as List<Plugin>

        // For example, two libraries that both end up aliased "core" give the entry "core" mapped
        // to a two-element list; single-use aliases are filtered out.
        val libraryCollisions = allLibraries
            .groupBy { it.alias }
            .filterValues { it.hasMultipleElements() }

        val pluginCollisions = allPlugins
            .groupBy { it.alias }
            .filterValues { it.hasMultipleElements() }

        // Every entry with a colliding alias is removed, not only the later ones, so both "core"
        // entries are absent from the catalog.
        val libraries = allLibraries.filterNot { libraryCollisions.containsKey(it.alias) }
        val plugins = allPlugins.filterNot { pluginCollisions.containsKey(it.alias) }

        // Each collision map is handed to prettyPrint with the artifact and summary level, which
        // reports it through postBuildMessages.
        libraryCollisions.prettyPrint(artifact, summaryLevel, postBuildMessages)
        pluginCollisions.prettyPrint(artifact, summaryLevel, postBuildMessages)

        // The counts are of distinct aliases, not entries: two "core" libraries plus three "api"
        // libraries give 2.
        return GeneratedCatalog(
            libraries = libraries,
            plugins = plugins,
            libraryAliasCollisions = libraryCollisions.size,
            pluginAliasCollisions = pluginCollisions.size,
        )
    }

    /**
     * Example: "Jackson_Core.Databind" is lowercased to "jackson_core.databind" and becomes
     * "jackson-core-databind"; existing hyphens are kept.
     */
    private fun Dependency.aliasFor(): String =
        artifactId
            .lowercase()
            .replace("_", "-")
            .replace(".", "-")

    // The first override whose pattern matches the group decides the alias.
    private fun CatalogArtifact.rewrite(): CatalogArtifact =
        dependencyOverrides
            .firstOrNull { (pattern, _) ->
                dependencyMatcher(group, pattern.trim())
            }
            ?.let { (_, block) -> withAlias(block(this)) }
            ?: this
}
