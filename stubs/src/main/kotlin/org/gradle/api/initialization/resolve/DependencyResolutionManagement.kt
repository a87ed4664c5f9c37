// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization.resolve

import org.gradle.api.Action
import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.provider.Property

/** Dependency repositories, their mode, and version catalogs. */
class DependencyResolutionManagement internal constructor(val repositories: RepositoryHandler) {
    val repositoriesMode: Property<RepositoriesMode> =
        Property<RepositoriesMode>("property 'repositoriesMode'").convention(RepositoriesMode.PREFER_PROJECT)
    val versionCatalogs: MutableVersionCatalogContainer = MutableVersionCatalogContainer()

    fun repositories(repositoryConfiguration: Action<in RepositoryHandler>) {
        repositoryConfiguration.execute(repositories)
    }
}
