/*
 * Builds a version catalog from the imported BOM, writes it to a TOML file and records a summary
 * for later output. generateVersionCatalog asks the generator for the catalog, passes it to the
 * writer, then builds the summary from the catalog's library, plugin and collision counts. The
 * summary is handed to postBuildMessages rather than logged here.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.FromBomConfiguration
import com.ralnenex.gradle.bom.internal.model.Message
import com.ralnenex.gradle.bom.internal.model.SummaryDetails
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.internal.util.blue
import com.ralnenex.gradle.bom.internal.util.bold
import com.ralnenex.gradle.bom.internal.util.green
import com.ralnenex.gradle.bom.internal.util.yellow
import com.ralnenex.gradle.bom.model.BillOfMaterials
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.gradle.api.logging.LogLevel
import java.io.File

internal class VersionCatalogHandler(
    private val artifact: Artifact,
    private val fromBomConfiguration: FromBomConfiguration,
    private val postBuildMessages: PostBuildMessages,
    private val generator: VersionCatalogGenerator,
    private val writer: VersionCatalogWriter,
) {

    /**
     * Delegates to the writer, which builds the file path and records the catalog location
     * message.
     */
    fun resolveVirtualCatalogFile(catalogName: String): File {
        return writer.resolveVirtualCatalogFile(catalogName)
    }

    fun generateVersionCatalog(
        virtualVersionCatalogFile: File,
        includeBom: BillOfMaterials? = null,
    ) {
        // The summary level is read before generation, so the counts and the level describe the
        // same run.
        val summaryLevel = fromBomConfiguration.summaryLevel.get()
        val catalog = generator.generate()
        // A null includeBom means no BOM entry is written to the versions or libraries sections.
        writer.write(catalog, virtualVersionCatalogFile, includeBom)
        printSummary(
            SummaryDetails(
                catalog.libraries.size,
                catalog.plugins.size,
                catalog.libraryCollisionCount,
                catalog.pluginCollisionCount,
                summaryLevel,
            ),
        )
    }

    private fun printSummary(summaryDetails: SummaryDetails) {
        val logLevel = summaryDetails.run {
            // Any summary level outside these three falls back to INFO, so the summary only shows
            // when Gradle runs at info level or lower.
            if (summaryLevel in listOf(SummaryLevel.BASIC, SummaryLevel.COLLISIONS, SummaryLevel.VERBOSE)) {
                LogLevel.LIFECYCLE
            } else {
                LogLevel.INFO
            }
        }
        val bomText = bold("Imported Bom: ") + blue(artifact.artifactId)
        val dependenciesText = bold("Library Dependencies Added: ") + green(summaryDetails.libraryCount.toString()) + "\n" +
                bold("Plugin Dependencies Added: ") + green(summaryDetails.pluginCount.toString())
        val collisionsText = bold("Library Collisions Excluded: ") + yellow(summaryDetails.libraryCollisionCount.toString()) + "\n" +
                bold("Plugin Collisions Excluded: ") + yellow(summaryDetails.pluginCollisionCount.toString())
        // The three parts are joined with " -- ", and the dependency and collision parts each span
        // two lines.
        val message = "$bomText -- $dependenciesText -- $collisionsText"
        postBuildMessages.summary.set(
            Message(
                level = logLevel,
                message = message,
            ),
        )
    }
}
