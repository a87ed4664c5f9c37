@file:JvmName("CatalogGeneratorKt")

package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.internal.application.ResolvedDependency

/**
 * Matches the Gradle plugin marker convention, where the artifact is the group plus
 * ".gradle.plugin".
 */
internal val ResolvedDependency.isPlugin: Boolean
    get() = this.artifact == this.group + ".gradle.plugin"

/**
 * For example "Foo_Bar.core" becomes "foo-bar-core", so distinct artifact ids can map to one
 * alias.
 */
internal fun aliasFor(artifactId: String): String = artifactId.lowercase().replace("_", "-").replace(".", "-")
