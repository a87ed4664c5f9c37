// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.flow

/** Work run at the end of the build with its parameters. */
interface FlowAction<P : FlowParameters> {
    fun execute(parameters: P)
}
