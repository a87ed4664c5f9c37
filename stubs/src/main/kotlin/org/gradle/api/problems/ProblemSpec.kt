// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

/** What a reported problem says. */
class ProblemSpec internal constructor() {
    internal var contextualLabel: String? = null
    internal var details: String? = null
    internal var solution: String? = null
    internal var severity: Severity = Severity.WARNING

    fun contextualLabel(contextualLabel: String): ProblemSpec = apply { this.contextualLabel = contextualLabel }

    fun details(details: String): ProblemSpec = apply { this.details = details }

    fun solution(solution: String): ProblemSpec = apply { this.solution = solution }

    fun severity(severity: Severity): ProblemSpec = apply { this.severity = severity }
}
