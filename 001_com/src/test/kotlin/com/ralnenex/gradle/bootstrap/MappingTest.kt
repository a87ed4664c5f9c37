/*
 * Checks the aliases that CatalogGenerator derives with dependencyRewriteRules. Each test lists
 * coordinates with their expected alias; assertAliases turns every coordinate into a jar
 * dependency and requires no collisions. It also requires the exact coordinate-to-alias map over
 * libraries and plugins combined.
 */
package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bom.internal.application.BomCatalogOptions
import com.ralnenex.gradle.bom.internal.application.ResolvedDependency
import com.ralnenex.gradle.bom.internal.catalog.CatalogGenerator
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MappingTest {
    // Runs the rules the way the plugin does, on jars with the given "g:a:v", and checks each alias.
    private fun assertAliases(vararg expected: Pair<String, String>) {
        // The first part of each pair is split on ':' into group, artifact and version; a string
        // with fewer than three parts throws here.
        val deps = expected.map { (gav) -> gav.split(":").let { (g, a, v) -> ResolvedDependency(g, a, v, "jar") } }
        val catalog = CatalogGenerator().generate(deps, BomCatalogOptions(true, SummaryLevel.NONE, dependencyRewriteRules, null))
        assertEquals(emptyList<Any>(), catalog.collisions)
        // Equality with the whole map means no dependency may be missing or renamed, and the
        // expected aliases must all differ or they would collide.
        assertEquals(expected.toMap(), (catalog.libraries + catalog.plugins).associate { it.coordinates to it.alias })
    }

    @Test
    fun prefixIsAddedOnlyWhenMissing() = assertAliases(
        "com.fasterxml.jackson.core:databind:2.17.0" to "jackson-databind",
        "com.fasterxml.jackson.core:jackson-core:2.17.0" to "jackson-core",
        "org.yaml:snakeyaml:2.2" to "snakeyaml",
    )

    @Test
    fun majorVersionRules() = assertAliases(
        "io.ktor:ktor-client-core:2.3.4" to "ktor2-client-core",
        "io.ktor:client:2.0.0" to "ktor2-client",
        "io.ktor:ktor-server-core:1.6.8" to "ktor-server-core",
        "io.ktor:ktor-http:3.0.1" to "ktor-http",
        "net.sf.ehcache:ehcache:2.10.9" to "ehcache2",
        "org.ehcache:ehcache:3.10.8" to "ehcache3",
        // Not strict SemVer: the major is read from the text before the first dot.
        "org.ehcache:ehcache-clustered:2.5" to "ehcache-clustered2",
        "org.ehcache.modules:ehcache-core:2-SNAPSHOT" to "ehcache-core",
        "org.ehcache.x:ehcache-xml:4.0.0" to "ehcache-xml",
    )

    @Test
    fun pluginMarkersGetPluginAliases() = assertAliases(
        "org.springframework.boot:org.springframework.boot.gradle.plugin:3.2.0" to "spring-boot",
        "org.springframework.boot:starter:3.2.0" to "spring-boot-starter",
        "org.jetbrains.kotlin.jvm:org.jetbrains.kotlin.jvm.gradle.plugin:2.0.0" to "kotlin-jvm",
        "org.jetbrains.kotlin:kotlin-stdlib:2.0.0" to "kotlin-stdlib",
    )

    // The retry rule always prepends; the generic com.ralnenex* rule after it would not double the prefix.
    @Test
    fun firstMatchingRuleWins() = assertAliases(
        "com.ralnenex.retry:figure-retry:1.0" to "figure-figure-retry",
        "com.ralnenex.other:figure-other:1.0" to "figure-other",
        "com.ralnenex.document:api:1.0" to "figure-fido-api",
    )
}
