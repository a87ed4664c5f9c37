/*
 * Places and writes the generated TOML version catalog for the imported BOM.
 * resolveVirtualCatalogFile builds a path under the settings directory's build/generated/gradle
 * folder, named from the catalog name and the artifact version. It gets or creates that file and,
 * except for a root project named build-logic, records its location as a post-build message. write
 * fills the file with a timestamp header and the versions, plugins and libraries sections,
 * optionally with an entry for the BOM itself.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.FromBomConfiguration
import com.ralnenex.gradle.bom.internal.extension.getOrCreate
import com.ralnenex.gradle.bom.internal.model.Message
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.model.BillOfMaterials
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.LogLevel
import java.io.File
import java.time.OffsetDateTime

internal class VersionCatalogWriter(
    private val artifact: Artifact,
    private val fromBomConfiguration: FromBomConfiguration,
    private val postBuildMessages: PostBuildMessages,
    private val settings: Settings,
) {

    /**
     * Read once at construction, so a later change to includeVersions is not seen by write.
     */
    private val shouldIncludeVersions = fromBomConfiguration.includeVersions.get()

    fun resolveVirtualCatalogFile(catalogName: String): File {
        // For example, catalog name libs and artifact version 1.2.3 give libs-1.2.3.versions.toml.
        val tomlName = "$catalogName-${artifact.version}.versions.toml"
        val catalogPath = "${settings.settingsDir}/build/generated/gradle/$tomlName"
        val catalog = File(catalogPath).getOrCreate()
        val summaryLevel = fromBomConfiguration.summaryLevel.get()
        // Same mapping as the handler's summary: BASIC, COLLISIONS and VERBOSE log at LIFECYCLE,
        // any other level at INFO.
        val logLevel = if (summaryLevel in listOf(SummaryLevel.BASIC, SummaryLevel.COLLISIONS, SummaryLevel.VERBOSE)) {
            LogLevel.LIFECYCLE
        } else {
            LogLevel.INFO
        }
        // no location message for the build-logic project
        if (settings.rootProject.name != "build-logic") {
            postBuildMessages.tomlLocation.set(
                Message(
                    level = logLevel,
                    message = "$catalogName version catalog is available at: file://${catalog.absolutePath}",
                ),
            )
        }
        return catalog
    }

    @Suppress("LongMethod")
    fun write(
        catalog: GeneratedCatalog,
        virtualVersionCatalogFile: File,
        includeBom: BillOfMaterials?,
    ) {
        // The BOM's version entry and its library entry both use this name, so the library
        // resolves its version through it.
        val bomCatalogVersionRefName = "catalog"
        // Keys are aliases, so a library sharing an alias with a plugin replaces the plugin's
        // version, since libraries are put last.
        val versions = buildMap<String, String> {
            catalog.plugins.forEach { put(it.alias, it.version) }
            catalog.libraries.forEach { put(it.alias, it.version) }
        }

        // printWriter replaces any earlier contents of the file, and use closes it even if a write
        // throws.
        virtualVersionCatalogFile.printWriter().use { writer ->
            writer.println("# Generated at ${OffsetDateTime.now()}")

            writer.println("[versions]")
            includeBom?.run {
                writer.println(toLibrary().asVersionRef(bomCatalogVersionRefName))
            }

            // Every version is written even when versions are excluded, so the versions section is
            // the same in both modes.
            versions.forEach {
                writer.println("${it.key} = \"${it.value}\"")
            }

            writer.println("\n[plugins]")
            catalog.plugins.forEach {
                writer.println(it.withVersionRef())
            }

            writer.println("\n[libraries]")

            includeBom?.run {
                writer.println(toLibrary().withVersionRef(bomCatalogVersionRefName))
            }

            catalog.libraries.forEach {
                // Without versions, each library gets a comment line from asComment followed by an
                // entry with no version.
                if (shouldIncludeVersions) {
                    writer.println(it.withVersionRef())
                } else {
                    writer.println(it.asComment())
                    writer.println(it.withoutVersion())
                }
            }
        }
    }
}
