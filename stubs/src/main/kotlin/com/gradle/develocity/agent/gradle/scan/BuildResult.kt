// Stand-in for Develocity's API (the com.gradle.develocity plugin), written from this project's calls; not Develocity's code.
package com.gradle.develocity.agent.gradle.scan

/** The outcome of the build: its failures, empty when it succeeded. */
class BuildResult internal constructor(val failures: List<Throwable>)
