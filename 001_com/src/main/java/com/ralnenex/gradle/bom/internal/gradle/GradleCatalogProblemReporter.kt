package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.internal.catalog.AliasCollision
import javax.inject.Inject
import org.gradle.api.problems.ProblemReporter
import org.gradle.api.problems.Problems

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
            if (collisions.isEmpty()) return
            // Reported as a warning, so the collisions do not fail the build.
            reporter.report(BOM_CATALOG_ALIAS_COLLISION_PROBLEM_ID) {
                contextualLabel("BOM version catalog '$catalogName' contains ambiguous aliases")
                    .details(collisionDetails(collisions))
                    .solution("Configure dependencyOverrides to produce a unique alias for each coordinate.")
                    .severity(BOM_CATALOG_ALIAS_COLLISION_SEVERITY)
            }
        }
    }
