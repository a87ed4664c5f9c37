// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization.resolve

/** Whose repositories win: the projects' (Gradle's default) or the settings'. */
enum class RepositoriesMode {
    /**
     * Gradle also has FAIL_ON_PROJECT_REPOS; this stub has only these two.
     */
    PREFER_PROJECT,
    PREFER_SETTINGS,
}
