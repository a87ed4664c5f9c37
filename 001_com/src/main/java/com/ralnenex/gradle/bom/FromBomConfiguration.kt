/*
 * Holds per-BOM settings as lazy Gradle properties built from the injected ObjectFactory. When
 * nothing is set, the conventions give a BASIC summary, versions included and an empty override
 * list. The internal generation identity has no convention, so it stays absent until the plugin
 * sets it.
 */
package com.ralnenex.gradle.bom

import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.SummaryLevel
import javax.inject.Inject
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.kotlin.dsl.listProperty
import org.gradle.kotlin.dsl.property

/**
 * Per-BOM configuration for the `fromBom { }` block.
 */
open class FromBomConfiguration @Inject constructor(
    objects: ObjectFactory,
) {
    val summaryLevel: Property<SummaryLevel> = objects.property<SummaryLevel>().convention(SummaryLevel.BASIC)
    val includeVersions: Property<Boolean> = objects.property<Boolean>().convention(true)
    /**
     * Each override pairs a string with a function from CatalogArtifact to string.
     */
    val dependencyOverrides: ListProperty<Pair<String, (CatalogArtifact) -> String>> =
        objects.listProperty<Pair<String, (CatalogArtifact) -> String>>().convention(emptyList())

    /**
     * Internal to the plugin; external callers must not set this.
     */
    internal val generationIdentity: Property<String> = objects.property<String>()
}
