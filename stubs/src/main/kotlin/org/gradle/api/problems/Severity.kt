// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.problems

/** How serious a reported problem is. */
enum class Severity {
    /**
     * Gradle also has ADVICE and ERROR; this stub has only WARNING.
     */
    WARNING,
}
