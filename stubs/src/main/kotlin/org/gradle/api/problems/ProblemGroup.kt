// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

/** A named group of problem ids. */
class ProblemGroup private constructor(internal val name: String, internal val displayName: String) {
    companion object {
        @JvmStatic
        fun create(name: String, displayName: String): ProblemGroup = ProblemGroup(name, displayName)
    }
}
