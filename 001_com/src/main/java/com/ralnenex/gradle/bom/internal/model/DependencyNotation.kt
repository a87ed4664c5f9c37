/*
 * Turns a dependency notation into full coordinates: a string containing a colon passes through
 * unchanged, and any other string is looked up as an alias in a version catalog found in or just
 * above the settings directory.
 */
package com.ralnenex.gradle.bom.internal.model

import com.ralnenex.gradle.bom.internal.resolution.resolveDependency
import org.gradle.api.initialization.Settings

@JvmInline
internal value class DependencyNotation(
    val coordinates: String
) {
    fun resolveCoordinates(settings: Settings): String {
        if (coordinates.contains(":")) {
            return coordinates
        }

        // The candidates are checked in order, so a catalog under the settings directory wins over
        // one in its parent.
        val resolvedFiles = listOf(
            "gradle/libs.versions.toml",
            "../gradle/libs.versions.toml"
        )
            .map { settings.settingsDir.resolve(it) }

        val file = resolvedFiles.firstOrNull { it.exists() }
            ?: error("Could not find libs.versions.toml at ${settings.settingsDir.resolve("gradle/libs.versions.toml").absolutePath}")

        return resolveDependency(file.readText(), coordinates)
    }
}
