// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.flow

/** Marks the parameters type of a FlowAction. */
interface FlowParameters
