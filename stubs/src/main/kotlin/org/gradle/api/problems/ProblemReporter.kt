// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

import org.gradle.api.Action

/** Records problems; the launcher prints them as warnings at build end. */
class ProblemReporter internal constructor() {
    internal val reported = mutableListOf<Pair<ProblemId, ProblemSpec>>()

    fun report(problemId: ProblemId, spec: Action<in ProblemSpec>) {
        reported += problemId to ProblemSpec().also { spec.execute(it) }
    }
}
