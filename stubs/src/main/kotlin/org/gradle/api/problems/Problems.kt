// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

/** The problems service (injected into @Inject constructors that ask for it). */
class Problems internal constructor() {
    val reporter: ProblemReporter = ProblemReporter()
}
