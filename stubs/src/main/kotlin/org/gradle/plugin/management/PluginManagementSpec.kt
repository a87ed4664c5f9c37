// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.plugin.management

import org.gradle.api.Action
import org.gradle.api.artifacts.dsl.RepositoryHandler

/** Where plugins come from: repositories and plugin builds. */
class PluginManagementSpec internal constructor(val repositories: RepositoryHandler) {
    internal val includedBuilds = mutableListOf<String>()

    fun repositories(repositoriesAction: Action<in RepositoryHandler>) {
        repositoriesAction.execute(repositories)
    }

    /**
     * Only records the path here, unlike Gradle, which includes that build for plugin resolution.
     */
    fun includeBuild(rootProject: String) {
        includedBuilds += rootProject
    }
}
