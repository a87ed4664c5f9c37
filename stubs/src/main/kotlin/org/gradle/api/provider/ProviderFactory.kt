// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.provider

import org.gradle.api.file.FileContents
import org.gradle.api.file.RegularFile

/**
 * Reads the build's environment: the launcher's environment variables, and the JVM's system
 * properties overlaid with the launcher's -D values.
 */
class ProviderFactory internal constructor(
    private val environment: Map<String, String>,
    private val systemProperties: Map<String, String>,
) {
    fun environmentVariable(variableName: String): Provider<String> =
        ComputedProvider("environment variable '$variableName'") { environment[variableName] }

    fun systemProperty(propertyName: String): Provider<String> =
        ComputedProvider("system property '$propertyName'") { systemProperties[propertyName] }

    fun fileContents(file: RegularFile): FileContents = FileContents(file.file)
}
