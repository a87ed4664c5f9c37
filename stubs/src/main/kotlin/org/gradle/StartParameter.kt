// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle

/** The command-line options the build was started with. */
class StartParameter internal constructor(val isRefreshDependencies: Boolean)
