/*
 * Turns resolved dependencies into catalog libraries and plugins. Only "jar" entries are kept,
 * repeats of the same group and artifact are dropped, and plugin marker artifacts are split from
 * libraries. Each entry gets an alias from its artifact id, which the first override whose pattern
 * matches its group can replace. Aliases used by more than one entry in a section are reported as
 * collisions, and those entries are left out of the alias-sorted result.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.internal.application.BomCatalogOptions
import com.ralnenex.gradle.bom.internal.application.ResolvedDependency
import com.ralnenex.gradle.bom.internal.model.wildcardMatcher
import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.Library
import com.ralnenex.gradle.bom.model.Plugin

internal class CatalogGenerator(
    private val dependencyMatcher: (String, String) -> Boolean = wildcardMatcher,
) {
    fun generate(
        dependencies: List<ResolvedDependency>,
        options: BomCatalogOptions,
    ): GeneratedCatalog {
        // distinctBy keeps the first entry seen for each group:artifact. partition puts plugins in
        // first and libraries in second.
        val processedDeps =
            dependencies
                .filter { it.type == "jar" }
                .distinctBy { it.group + ":" + it.artifact }
                .partition { it.isPlugin }

        val libraries =
            processedDeps.second
                .map { it.toLibrary() }
                .map { it.rewrite(options.dependencyOverrides) as Library }
        val plugins =
            processedDeps.first
                .map { it.toPlugin() }
                .map { it.rewrite(options.dependencyOverrides) as Plugin }
        // Collisions are checked after overrides, so an override can create a shared alias or
        // remove one.
        val libraryCollisions = collisions(CatalogSection.LIBRARIES, libraries)
        val pluginCollisions = collisions(CatalogSection.PLUGINS, plugins)
        // Every entry whose alias collides is dropped, not only the extra copies; they appear only
        // in collisions.
        val collidedLibraryAliases = libraryCollisions.map { it.alias }.toSet()
        val collidedPluginAliases = pluginCollisions.map { it.alias }.toSet()

        return GeneratedCatalog(
            libraries = libraries.filter { it.alias !in collidedLibraryAliases }.sortedBy { it.alias },
            plugins = plugins.filter { it.alias !in collidedPluginAliases }.sortedBy { it.alias },
            collisions = libraryCollisions + pluginCollisions,
        )
    }

    private fun ResolvedDependency.toLibrary(): Library = Library(aliasFor(artifact), group, artifact, version)

    private fun ResolvedDependency.toPlugin(): Plugin = Plugin.fromMarkerArtifact(aliasFor(artifact), group, version)

    // The first override whose pattern matches the group decides the alias.
    private fun CatalogArtifact.rewrite(overrides: List<Pair<String, (CatalogArtifact) -> String>>): CatalogArtifact {
        // Override order matters. Patterns are trimmed and matched against the group, never the
        // artifact id.
        for ((pattern, transform) in overrides) {
            if (dependencyMatcher(group, pattern.trim())) {
                return withAlias(transform(this))
            }
        }
        return this
    }

    /**
     * groupBy keeps each alias's entries in input order, so each collision lists its artifacts as
     * they arrived.
     */
    private fun <T : CatalogArtifact> collisions(
        section: CatalogSection,
        artifacts: List<T>,
    ): List<AliasCollision> =
        artifacts
            .groupBy { it.alias }
            .filterValues { it.size > 1 }
            .map { (alias, values) -> AliasCollision(section, alias, values) }
}

/**
 * A plugin marker's artifact is its group plus ".gradle.plugin": group "org.foo" with artifact
 * "org.foo.gradle.plugin" matches.
 */
internal val ResolvedDependency.isPlugin: Boolean
    get() = this.artifact == this.group + ".gradle.plugin"

/**
 * Example: "Foo_Bar.core" becomes "foo-bar-core", and a marker "org.foo.gradle.plugin" becomes
 * "org-foo-gradle-plugin".
 */
internal fun aliasFor(artifactId: String): String = artifactId.lowercase().replace("_", "-").replace(".", "-")
