// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.invocation

import java.io.File
import org.gradle.StartParameter
import org.gradle.api.Action
import org.gradle.api.initialization.Settings

/** The build invocation: user home, start parameters, services and settingsEvaluated hooks. */
class Gradle internal constructor(
    val gradleUserHomeDir: File,
    val startParameter: StartParameter,
    private val services: Map<Class<*>, Any>,
) {
    internal val settingsEvaluatedActions = mutableListOf<Action<in Settings>>()

    /** Run by the host at build end with the build's failures (the Develocity stand-in uses it). */
    internal val buildEndActions = mutableListOf<(List<Throwable>) -> Unit>()

    fun settingsEvaluated(action: Action<in Settings>) {
        settingsEvaluatedActions += action
    }

    @PublishedApi
    internal fun <T : Any> service(type: Class<T>): T =
        type.cast(services[type] ?: throw IllegalArgumentException("No service of type ${type.simpleName} available."))
}
