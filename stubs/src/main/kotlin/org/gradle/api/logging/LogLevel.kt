// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.logging

/** Log levels, lowest first. QUIET, ERROR, WARN and LIFECYCLE always print; INFO with --info; DEBUG with --debug. */
enum class LogLevel {
    DEBUG,
    INFO,
    LIFECYCLE,
    WARN,
    QUIET,
    ERROR,
}
