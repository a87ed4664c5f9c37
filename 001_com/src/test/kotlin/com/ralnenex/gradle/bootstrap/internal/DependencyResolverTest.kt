/*
 * Parses libs.versions.toml text and keeps only known *-version-catalog keys, keyed by accessor
 * name. platform becomes a BillOfMaterials at the infrastructure coordinates, and thirdparty
 * becomes a plain VersionCatalog. Other versions such as kotlin are ignored.
 */
package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bom.model.BillOfMaterials
import com.ralnenex.gradle.bom.model.VersionCatalog
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DependencyResolverTest {
    @Test
    fun knownVersionNamesBecomeCatalogsKeyedByAccessor() {
        val toml = """
            [versions]
            platform-version-catalog = "1.2.3"
            thirdparty-version-catalog = "4.5.6"
            kotlin = "2.0.0"

            [libraries]
            x = { module = "g:x", version.ref = "kotlin" }
        """.trimIndent()
        assertEquals(
            mapOf(
                "platformLibs" to BillOfMaterials("platform-version-catalog", "platformLibs", "com.ralnenex.infrastructure.libraries", "platform-libraries", "1.2.3"),
                "tpLibs" to VersionCatalog("thirdparty-version-catalog", "tpLibs", "com.ralnenex.gradle", "thirdparty-version-catalog", "4.5.6"),
            ),
            toml.findVersionCatalogsToAutomate(),
        )
        // Without a [versions] table the result is empty rather than an error.
        assertEquals(emptyMap<String, Any>(), "[libraries]\nx = { module = \"g:x\" }\n".findVersionCatalogsToAutomate())
    }
}
