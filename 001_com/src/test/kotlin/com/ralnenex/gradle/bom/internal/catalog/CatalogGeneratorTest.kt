/*
 * Tests how CatalogGenerator turns resolved dependencies into libraries, plugins and alias
 * collisions, and how TomlRenderer writes such a catalog. On the generation side, the cases check
 * that only jar entries are kept, the first jar of a module wins, and entries come out sorted by
 * alias. Plugin markers, whose artifact is the group plus .gradle.plugin, are split out. Colliding
 * aliases are left out and reported, and overrides can either clear or create a collision.
 * Rendered TOML is read back through the TOML mapper to check version references, the BOM's own
 * entry and the commented form used when versions are excluded.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.internal.application.BomCatalogOptions
import com.ralnenex.gradle.bom.internal.application.ResolvedDependency
import com.ralnenex.gradle.bom.internal.resolution.getTomlMapper
import com.ralnenex.gradle.bom.model.BillOfMaterials
import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.Library
import com.ralnenex.gradle.bom.model.Plugin
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CatalogGeneratorTest {
    /**
     * Runs the generator with versions included, summary off and the given overrides; each
     * override pairs a pattern with a function from artifact to new alias.
     */
    private fun generate(deps: List<ResolvedDependency>, vararg overrides: Pair<String, (CatalogArtifact) -> String>) =
        CatalogGenerator().generate(deps, BomCatalogOptions(true, SummaryLevel.NONE, overrides.toList(), null))

    /**
     * Splits g:a:v into a dependency of the given type, jar by default.
     */
    private fun dep(gav: String, type: String = "jar") = gav.split(":").let { (g, a, v) -> ResolvedDependency(g, a, v, type) }

    @Test
    fun keepsFirstJarOfEachModuleAndSeparatesPluginMarkers() {
        val catalog = generate(
            listOf(
                dep("g:zeta:1"), dep("g:zeta:2"), dep("g:pom-only:1", "pom"), dep("g:alpha:1", "pom"), dep("g:alpha:2"),
                dep("g:tests:1", "test-jar"), dep("org.foo:org.foo.gradle.plugin:3"), dep("org.foo:other.gradle.plugin:4"),
            ),
        )
        assertEquals(
            listOf(Library("alpha", "g", "alpha", "2"), Library("other-gradle-plugin", "org.foo", "other.gradle.plugin", "4"), Library("zeta", "g", "zeta", "1")),
            catalog.libraries,
        )
        // A marker's alias, like a library's, comes from its artifact with dots turned into
        // dashes.
        assertEquals(listOf(Plugin("org-foo-gradle-plugin", "org.foo", "3")), catalog.plugins)
        assertEquals(emptyList<AliasCollision>(), catalog.collisions)
    }

    @Test
    fun collidingAliasesAreLeftOutAndReported() {
        // foo_bar and foo.bar both alias to foo-bar, and the two plugin markers both alias to
        // a-b-gradle-plugin.
        val deps = listOf(dep("g1:foo_bar:1"), dep("g2:foo.bar:2"), dep("g3:other:3"), dep("a.b:a.b.gradle.plugin:1"), dep("a_b:a_b.gradle.plugin:2"))
        val catalog = generate(deps)
        assertEquals(listOf("other"), catalog.libraries.map { it.alias })
        assertEquals(emptyList<Plugin>(), catalog.plugins)
        // Each collision holds its section, the shared alias and every entry that had it, here in
        // input order.
        assertEquals(
            listOf(
                AliasCollision(CatalogSection.LIBRARIES, "foo-bar", listOf(Library("foo-bar", "g1", "foo_bar", "1"), Library("foo-bar", "g2", "foo.bar", "2"))),
                AliasCollision(CatalogSection.PLUGINS, "a-b-gradle-plugin", listOf(Plugin("a-b-gradle-plugin", "a.b", "1"), Plugin("a-b-gradle-plugin", "a_b", "2"))),
            ),
            catalog.collisions,
        )

        // An override (its pattern trimmed) can clear a clash ...
        val cleared = generate(deps, " g2 " to { _ -> "foo-bar-two" })
        // Renaming the g2 entry leaves foo-bar to g1 alone, so both libraries come back while the
        // plugin clash stays.
        assertEquals(listOf("foo-bar", "foo-bar-two", "other"), cleared.libraries.map { it.alias })
        assertEquals(listOf(CatalogSection.PLUGINS), cleared.collisions.map { it.section })

        // ... or make one.
        val made = generate(listOf(dep("g1:one:1"), dep("g3:other:3")), "g3" to { _ -> "one" })
        // Both libraries now alias to one and are dropped, so no library remains.
        assertEquals(emptyList<Library>(), made.libraries)
        assertEquals(listOf(CatalogSection.LIBRARIES to "one"), made.collisions.map { it.section to it.alias })
    }
}

/**
 * The catalog gives a library and a plugin the same alias, shared, to see how the single versions
 * table handles it.
 */
class TomlRendererTest {
    private val catalog = GeneratedCatalog(
        libraries = listOf(Library("core", "g", "core", "1.0"), Library("shared", "g", "shared", "2.0")),
        plugins = listOf(Plugin("shared", "p.id", "0.5"), Plugin("tool", "t.id", "3")),
        collisions = emptyList(),
    )

    private fun render(includeVersions: Boolean, bom: BillOfMaterials?) =
        TomlRenderer().render(catalog, BomCatalogOptions(includeVersions, SummaryLevel.NONE, emptyList(), null), bom)

    @Test
    fun rendersVersionRefsAndTheBom() {
        // The BOM's artifact X_Bom becomes the alias x-bom, and its version is written under the
        // catalog key.
        val toml = render(true, BillOfMaterials("n", "nLibs", "com.x", "X_Bom", "9.9"))
        val tree = getTomlMapper().readTree(toml)
        val versions = tree["versions"]
        assertEquals(setOf("catalog", "shared", "tool", "core"), versions.propertyNames().toSet())
        assertEquals("9.9", versions["catalog"].asString())
        // One key per alias: the library's version replaces the plugin's.
        assertEquals("2.0", versions["shared"].asString())
        assertEquals("com.x:X_Bom", tree["libraries"]["x-bom"]["module"].asString())
        assertEquals("catalog", tree["libraries"]["x-bom"]["version"]["ref"].asString())
        assertEquals("g:core", tree["libraries"]["core"]["module"].asString())
        assertEquals("core", tree["libraries"]["core"]["version"]["ref"].asString())
        assertEquals("t.id", tree["plugins"]["tool"]["id"].asString())
        assertEquals("tool", tree["plugins"]["tool"]["version"]["ref"].asString())
    }

    @Test
    fun rendersCommentedModulesWithoutVersions() {
        // With versions off and no BOM, each library becomes a comment of its coordinates followed
        // by a versionless module line. Plugins still keep their version reference.
        val toml = render(false, null)
        assertTrue(toml.contains("# g:core:1.0\ncore = { module = \"g:core\" }\n"), toml)
        assertTrue(toml.contains("# g:shared:2.0\nshared = { module = \"g:shared\" }\n"), toml)
        val tree = getTomlMapper().readTree(toml)
        assertEquals(setOf("core", "shared"), tree["libraries"].propertyNames().toSet())
        assertFalse(tree["libraries"]["core"].has("version"))
        assertFalse(tree["versions"].has("catalog"))
        assertEquals("shared", tree["plugins"]["shared"]["version"]["ref"].asString())
    }
}
