// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization.resolve

import org.gradle.api.initialization.dsl.VersionCatalogBuilder

/** The version catalogs, by name. */
class MutableVersionCatalogContainer internal constructor() {
    internal val builders = mutableListOf<VersionCatalogBuilder>()

    fun create(name: String): VersionCatalogBuilder {
        require(builders.none { it.name == name }) {
            "Cannot add a VersionCatalogBuilder with name '$name' as a VersionCatalogBuilder with that name already exists."
        }
        return VersionCatalogBuilder(name).also { builders += it }
    }
}
