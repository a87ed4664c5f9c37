// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.flow

/** Gives access to a registered flow action's parameters. */
class FlowActionSpec<P : FlowParameters> internal constructor(val parameters: P)
