/*
 * Wires an installed BOM catalog into the settings build. register logs the outcome, records
 * post-build messages, makes the catalog file a configuration cache input, reports alias
 * collisions, and finally points the version catalog builder at the generated TOML file. The
 * post-build messages object is shared state: this class fills its tomlLocation and summary
 * properties, and the registered post-build step reads them. summaryLevel decides, through
 * logLevel, whether those messages appear at LIFECYCLE or only at INFO.
 */
package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.internal.application.CacheOutcome
import com.ralnenex.gradle.bom.internal.application.CatalogSummary
import com.ralnenex.gradle.bom.internal.application.InstallResult
import com.ralnenex.gradle.bom.internal.extension.files
import com.ralnenex.gradle.bom.internal.extension.objectFactory
import com.ralnenex.gradle.bom.internal.model.Message
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.registerPostBuildMessages
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.internal.util.blue
import com.ralnenex.gradle.bom.internal.util.bold
import com.ralnenex.gradle.bom.internal.util.green
import com.ralnenex.gradle.bom.internal.util.yellow
import com.ralnenex.gradle.bom.model.SummaryLevel
import java.nio.file.Path
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.dsl.VersionCatalogBuilder
import org.gradle.api.logging.LogLevel
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * One registrar serves one catalog builder and one BOM; the coordinates string is parsed only to
 * name the BOM in the summary.
 */
internal class GradleBomCatalogRegistrar(
    private val settings: Settings,
    private val builder: VersionCatalogBuilder,
    private val summaryLevel: SummaryLevel,
    private val coordinates: String,
    private val postBuildMessages: PostBuildMessages,
    private val problemReporter: GradleCatalogProblemReporter,
) {
    private val log: Logger = Logging.getLogger(GradleBomCatalogRegistrar::class.java)

    fun register(
        catalogName: String,
        result: InstallResult,
    ) {
        logOutcome(catalogName, result)
        recordCatalogLocation(catalogName, result.catalog.path)
        registerConfigurationCacheInput(result.catalog.path)
        // A null summary skips recording, so the summary property keeps whatever it held before.
        result.summary?.let(::recordSummary)

        // The reporter returns at once when there are no collisions, so this call is harmless on a
        // clean catalog.
        problemReporter.report(catalogName, result.collisions)
        settings.registerPostBuildMessages(summaryLevel, postBuildMessages)
        // The catalog path is wrapped in a file collection because the builder's from() takes file
        // notation rather than a Path.
        builder.from(settings.files(result.catalog.path.toString()))
    }

    // Logs the resolve outcome and catalog path.
    private fun logOutcome(
        catalogName: String,
        result: InstallResult,
    ) {
        when (result.cacheOutcome) {
            CacheOutcome.FROM_CACHE -> log.info("BOM version catalog '{}' FROM-CACHE", catalogName)
            CacheOutcome.GENERATED -> log.info("BOM version catalog '{}'", catalogName)
        }
        log.debug("BOM version catalog '{}' path={}", catalogName, result.catalog.path)
    }

    // Records the catalog path to report at the configured level, except for the build-logic project.
    private fun recordCatalogLocation(
        catalogName: String,
        catalog: Path,
    ) {
        // For a root project named build-logic, tomlLocation is left unset, so no location message
        // is produced for it.
        if (settings.rootProject.name == "build-logic") return
        postBuildMessages.tomlLocation.set(Message(summaryLevel.logLevel(), "$catalogName version catalog is available at: file://$catalog"))
    }

    // Registers the catalog file as a configuration cache input.
    private fun registerConfigurationCacheInput(catalog: Path) {
        // Resolving through a file property turns the Path into the RegularFile type that
        // fileContents expects.
        val input = settings.objectFactory.fileProperty().fileValue(catalog.toFile()).get()
        // The bytes are discarded. Reading them through the providers API is what makes Gradle
        // track the file, so edits to the catalog invalidate the cached configuration.
        settings.providers.fileContents(input).asBytes.get()
    }

    // Builds the multi-line summary lines for the BOM import and records it at the configured level.
    private fun recordSummary(summary: CatalogSummary) {
        // Only the artifactId part of the parsed coordinates is shown.
        val imported = bold("Imported Bom: ") + blue(Artifact.from(coordinates).artifactId)
        val counts =
            bold("Library Dependencies Added: ") + green(summary.libraryCount.toString()) + "\n" +
                bold("Plugin Dependencies Added: ") + green(summary.pluginCount.toString())
        val collisions =
            bold("Library Collisions Excluded: ") + yellow(summary.libraryCollisionCount.toString()) + "\n" +
                bold("Plugin Collisions Excluded: ") + yellow(summary.pluginCollisionCount.toString())
        // The parts are joined with " -- ", but each count block already contains a newline. For
        // example, 12 libraries and 3 plugins give "Library Dependencies Added: 12", a line break,
        // then "Plugin Dependencies Added: 3".
        postBuildMessages.summary.set(Message(summaryLevel.logLevel(), "$imported -- $counts -- $collisions"))
    }
}

// Summary levels that show output are logged at LIFECYCLE; all others at INFO.
internal fun SummaryLevel.logLevel(): LogLevel =
    if (this in listOf(SummaryLevel.BASIC, SummaryLevel.COLLISIONS, SummaryLevel.VERBOSE)) {
        // BASIC, COLLISIONS and VERBOSE map here, so those messages show in normal build output.
        LogLevel.LIFECYCLE
    } else {
        // Every other SummaryLevel value falls through to INFO and is visible only with --info or
        // lower.
        LogLevel.INFO
    }
