// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

/** Identifies a kind of problem within its group. */
class ProblemId private constructor(
    internal val name: String,
    internal val displayName: String,
    internal val group: ProblemGroup,
) {
    companion object {
        @JvmStatic
        fun create(name: String, displayName: String, group: ProblemGroup): ProblemId = ProblemId(name, displayName, group)
    }
}
