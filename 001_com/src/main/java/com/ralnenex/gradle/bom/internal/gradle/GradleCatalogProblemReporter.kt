/*
 * Turns BOM alias collisions into warnings in Gradle's Problems API. report sends a single problem
 * per catalog under a fixed ID in a shared group, carrying a label, per-collision details, a
 * suggested solution and WARNING severity.
 */
package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.internal.catalog.AliasCollision
import javax.inject.Inject
import org.gradle.api.problems.ProblemGroup
import org.gradle.api.problems.ProblemId
import org.gradle.api.problems.ProblemReporter
import org.gradle.api.problems.Problems
import org.gradle.api.problems.Severity

internal open class GradleCatalogProblemReporter
    @Inject
    constructor(
        problems: Problems,
    ) {
        private val reporter: ProblemReporter = problems.reporter

        fun report(
            catalogName: String,
            collisions: List<AliasCollision>,
        ) {
            // An empty list produces no problem at all, rather than an empty warning.
            if (collisions.isEmpty()) return
            // All collisions of the catalog go into one problem, with one details line per
            // collision.
            reporter.report(BOM_CATALOG_ALIAS_COLLISION_PROBLEM_ID) {
                contextualLabel("BOM version catalog '$catalogName' contains ambiguous aliases")
                    .details(collisionDetails(collisions))
                    .solution(COLLISION_SOLUTION)
                    .severity(BOM_CATALOG_ALIAS_COLLISION_SEVERITY)
            }
        }
    }

private val FIGURE_PROBLEM_GROUP = ProblemGroup.create("figure-gradle-plugins", "Figure Gradle Plugins")

val BOM_CATALOG_ALIAS_COLLISION_PROBLEM_ID: ProblemId =
    ProblemId.create(
        "bom-catalog-alias-collision",
        "BOM catalog alias collision",
        FIGURE_PROBLEM_GROUP,
    )

val BOM_CATALOG_ALIAS_COLLISION_SEVERITY: Severity = Severity.WARNING

private const val COLLISION_SOLUTION =
    "Configure dependencyOverrides to produce a unique alias for each coordinate."

/**
 * A collision for alias 'foo' in a section named PLUGINS with coordinates a and b renders as
 * "[plugins] 'foo' excluded, claimed by: a, b".
 */
internal fun collisionDetails(collisions: List<AliasCollision>): String = collisions.joinToString("\n") { collision ->
    val coordinates = collision.artifacts.joinToString(", ") { it.coordinates }
    "[${collision.section.name.lowercase()}] '${collision.alias}' excluded, claimed by: $coordinates"
}
