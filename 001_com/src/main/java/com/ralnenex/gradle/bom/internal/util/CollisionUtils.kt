/*
 * Renders alias collisions for a BOM artifact as a bordered text table and hands it to the
 * post-build messages as a log message. prettyPrint picks the log level from the summary level,
 * builds the table with buildAliasCollisionTable and sets it on the aliasCollisionTable holder. An
 * empty collision map stores nothing.
 */
package com.ralnenex.gradle.bom.internal.util

import com.ralnenex.gradle.bom.internal.extension.toPrettyList
import com.ralnenex.gradle.bom.internal.model.Message
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.SummaryLevel
import com.jakewharton.picnic.Table
import com.jakewharton.picnic.TextAlignment
import com.jakewharton.picnic.table
import org.gradle.api.logging.LogLevel

fun Map<String, List<CatalogArtifact>>.prettyPrint(
    artifact: Artifact,
    summaryLevel: SummaryLevel,
    postBuildLogMessage: PostBuildMessages
) {
    if(this.isNotEmpty()) {
        // COLLISIONS and VERBOSE log at LIFECYCLE, which Gradle shows by default; every other
        // level falls back to INFO.
        val logLevel = if (summaryLevel in listOf(SummaryLevel.COLLISIONS, SummaryLevel.VERBOSE)) LogLevel.LIFECYCLE else LogLevel.INFO
        postBuildLogMessage.aliasCollisionTable.set(
            Message(
                logLevel,
                buildAliasCollisionTable(this, artifact).toString()
            )
        )
    }
}

private fun buildAliasCollisionTable(
    collisionMap: Map<String, List<CatalogArtifact>>,
    artifact: Artifact
): Table =
    table {
        cellStyle {
            border = true
            paddingLeft = 1
            paddingRight = 1
        }
        header {
            row {
                // The title spans both columns so that it sits centred over the alias and
                // dependencies headings.
                cell("${artifact.artifactId} - Collisions Excluded") {
                    alignment = TextAlignment.MiddleCenter
                    columnSpan = 2
                }
            }
            row {
                cell("alias") { alignment =TextAlignment.MiddleCenter }
                cell("dependencies") { alignment = TextAlignment.MiddleCenter }
            }
        }
        // Each map entry becomes one row; for example, alias "core" mapped to two artifacts shows
        // both coordinates quoted and separated by a comma.
        collisionMap.entries.forEach { (alias, dependencies) ->
            row(alias, dependencies.toPrettyList())
        }
    }
