/*
 * Runs the settings plugin end to end and checks what it prints. Each test writes a
 * settings.gradle.kts whose plugins block names com.ralnenex.gradle at version 1.2.3. It may also
 * write a libs.versions.toml and POM files into a local Maven repository. It then calls launch on
 * that directory and checks the exit code and printed lines. JUnit gives each test a fresh temp
 * directory. Repeated run calls within one test share the build directory and Gradle user home, so
 * a later run sees every file an earlier step overwrote.
 */
package com.ralnenex.gradle.bootstrap

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.launcher.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * One test a job, each through the plugin as the stand-in launcher applies it to a build directory.
 */
class FigureSettingsPluginTest {
    /**
     * Injected per test, and all three directories below derive from it, so no files leak between
     * tests.
     */
    @TempDir
    lateinit var temp: File

    /**
     * Created lazily on first use; settings() is always called first, so the directory exists
     * before any run.
     */
    private val build by lazy { temp.resolve("build").apply { mkdirs() } }
    private val repository by lazy { temp.resolve("repository").apply { mkdirs() } }
    /**
     * Not created here; it is passed with -g, and the BOM test later looks for the generated
     * catalog cache under it.
     */
    private val gradleUserHome by lazy { temp.resolve("gradle-home") }

    /**
     * Extra lines go after the fixed plugins block. Calling this again replaces the whole file,
     * which the build-scan test relies on to add a second plugins block.
     */
    private fun settings(vararg lines: String) =
        build.resolve("settings.gradle.kts").writeText(
            (listOf("plugins {", "    id(\"com.ralnenex.gradle\") version \"1.2.3\" // the plugin", "}") + lines)
                .joinToString("\n"),
        )

    /**
     * mkdirs is needed because the gradle/ folder does not exist yet; each call overwrites the
     * previous TOML.
     */
    private fun libsVersions(text: String) =
        build.resolve("gradle/libs.versions.toml").apply { parentFile.mkdirs() }.writeText(text)

    /**
     * Writes in Maven layout: org.imported, imported-bom, 3.0.0 gives
     * org/imported/imported-bom/3.0.0/imported-bom-3.0.0.pom under the repository folder.
     */
    private fun pom(group: String, artifact: String, version: String, body: String) =
        repository.resolve("${group.replace('.', '/')}/$artifact/$version/$artifact-$version.pom")
            .apply { parentFile.mkdirs() }
            .writeText(
                "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>" +
                    "<groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version>" +
                    "<packaging>pom</packaging>$body</project>",
            )

    private fun managed(vararg dependencies: String) =
        "<dependencyManagement><dependencies>${dependencies.joinToString("")}</dependencies></dependencyManagement>"

    /**
     * extra is placed inside the dependency element, for tags such as type and scope.
     */
    private fun dependency(group: String, artifact: String, version: String, extra: String = "") =
        "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version>$extra</dependency>"

    /**
     * Returns the exit code and the captured output split into lines; the PrintStream flushes on
     * each println, so no output is lost before toString.
     */
    private fun run(environment: Map<String, String> = emptyMap()): Pair<Int, List<String>> {
        val output = ByteArrayOutputStream()
        // -p selects the build directory and -g the private user home. maven.repo.local points
        // Maven local at the folder pom() writes to, so the BOMs resolve from there.
        val arguments = listOf(
            "-p", build.path, "-g", gradleUserHome.path, "-Dmaven.repo.local=${repository.path}",
        )
        val code = launch(arguments, environment, PrintStream(output, true))
        return code to output.toString().lines()
    }

    @Test
    fun `repositories, settings preference and typesafe project accessors`() {
        settings()
        val (code, lines) = run()

        assertEquals(0, code)
        val nexus = "https://nexus.company.example/repository"
        val pluginRepositories = lines.filter { it.startsWith("Plugin repository ") }
        // The third word of "Plugin repository <name> <url>" is the name, so this fixes the order
        // of the plugin repositories.
        assertEquals(listOf("MavenLocal", "mirror", "figure"), pluginRepositories.map { it.split(" ")[2] })
        assertTrue("Plugin repository mirror $nexus/mirror" in lines)
        assertEquals(
            listOf("MavenLocal", "mirror $nexus/mirror", "figure $nexus/figure", "maven-releases $nexus/maven-releases"),
            lines.filter { it.startsWith("Repository ") }.map { it.removePrefix("Repository ").replace(Regex(" file:.*"), "") },
        )
        assertTrue("Repositories mode PREFER_SETTINGS" in lines)
        assertTrue("Feature preview TYPESAFE_PROJECT_ACCESSORS" in lines)
        // No build-logic directory exists here, so no included or plugin build may be reported.
        assertFalse(lines.any { it.startsWith("Included build") || it.startsWith("Plugin build") })
    }

    @Test
    fun `build-logic is included for plugins and as a composite build`() {
        settings()
        // An empty build-logic directory is enough to get both the plugin build and the composite
        // build.
        build.resolve("build-logic").mkdirs()
        val (code, lines) = run()

        assertEquals(0, code)
        assertTrue("Plugin build build-logic" in lines)
        assertTrue("Included build build-logic" in lines)
    }

    @Test
    fun `catalogs named in libs versions toml are created, and bad TOML fails the build`() {
        settings()
        libsVersions(
            """
            [versions]
            figure-version-catalog = "2.0.0"
            provenance-version-catalog = "3.0.0"
            thirdparty-version-catalog = "4.0.0"
            kotlin = "2.1.0"
            """.trimIndent(),
        )
        val (code, lines) = run()

        assertEquals(0, code)
        // The order is asserted: the three catalogs named in the TOML come first, and the kotlin
        // entry gives none. fgp comes last, at the plugin version 1.2.3 taken from settings.
        assertEquals(
            listOf(
                "fLibs from com.ralnenex.gradle:figure-version-catalog:2.0.0",
                "pLibs from com.ralnenex.gradle:provenance-version-catalog:3.0.0",
                "tpLibs from com.ralnenex.gradle:thirdparty-version-catalog:4.0.0",
                "fgp from com.ralnenex.gradle:plugin-catalog:1.2.3",
            ),
            lines.filter { it.startsWith("Version catalog ") }.map { it.removePrefix("Version catalog ") },
        )

        // The missing ']' makes the TOML invalid; the same build directory is run again and must
        // fail with exit code 1.
        libsVersions("[versions\nfigure-version-catalog = \"2.0.0\"")
        val (failedCode, failedLines) = run()
        assertEquals(1, failedCode)
        assertTrue(failedLines.any { it.startsWith("> Failed to parse libs.versions.toml file") })
        assertTrue("BUILD FAILED" in failedLines)
    }

    @Test
    fun `the fgp catalog takes the plugin version written in settings`() {
        settings()
        assertTrue("Version catalog fgp from com.ralnenex.gradle:plugin-catalog:1.2.3" in run().second)

        // Without a version in the plugins block, and with no libs.versions.toml in this test, not
        // even fgp is created, and the build still succeeds.
        build.resolve("settings.gradle.kts").writeText("plugins {\n    id(\"com.ralnenex.gradle\")\n}\n")
        val (code, lines) = run()
        assertEquals(0, code)
        assertFalse(lines.any { it.startsWith("Version catalog") })
    }

    @Test
    fun `a BOM becomes a cached version catalog with rewritten aliases and reported collisions`() {
        settings()
        libsVersions("[versions]\nplatform-version-catalog = \"1.0.0\"\n")
        // The parent POM supplies jackson.version, which the ${jackson.version} entry below must
        // resolve to 2.15.2.
        pom("com.ralnenex.infrastructure", "platform-parent", "1.0.0", "<properties><jackson.version>2.15.2</jackson.version></properties>")
        pom("org.imported", "imported-bom", "3.0.0", managed(dependency("org.slf4j", "slf4j-api", "2.0.9")))
        // Each entry covers one case. The import BOM contributes slf4j, and the plugin marker
        // becomes a plugin entry. The zip-typed docs entry is dropped. org.one:core and
        // org.two:core both want the alias core and are excluded as a collision.
        pom(
            "com.ralnenex.infrastructure.libraries", "platform-libraries", "1.0.0",
            "<parent><groupId>com.ralnenex.infrastructure</groupId><artifactId>platform-parent</artifactId>" +
                "<version>1.0.0</version></parent>" +
                managed(
                    dependency("org.imported", "imported-bom", "3.0.0", "<type>pom</type><scope>import</scope>"),
                    dependency("com.fasterxml.jackson.core", "databind", "\${jackson.version}"),
                    dependency("io.ktor", "ktor-client-core", "2.3.0"),
                    dependency("com.google.protobuf", "com.google.protobuf.gradle.plugin", "0.9.4"),
                    dependency("org.example", "docs", "1.0", "<type>zip</type>"),
                    dependency("org.one", "core", "1.0"),
                    dependency("org.two", "core", "2.0"),
                ),
        )
        val (code, lines) = run()

        assertEquals(0, code)
        val catalog = lines.single { it.startsWith("Version catalog platformLibs from ") }
            .removePrefix("Version catalog platformLibs from ")
        val catalogs = gradleUserHome.resolve("caches/figure-gradle-plugins-1/catalogs-1")
        assertTrue(File(catalog).startsWith(catalogs))
        val toml = File(catalog).readLines()
        // The BOM's own version becomes the catalog version, which the BOM library entry then
        // references.
        assertTrue("catalog = \"1.0.0\"" in toml)
        assertTrue(
            "platform-libraries = { module = \"com.ralnenex.infrastructure.libraries:platform-libraries\", version.ref = \"catalog\" }" in toml,
        )
        // The lines after the BOM entry are the three libraries in alias order, each under a
        // comment giving its resolved version. None of them carries a version of its own.
        assertEquals(
            listOf(
                "# com.fasterxml.jackson.core:databind:2.15.2",
                "jackson-databind = { module = \"com.fasterxml.jackson.core:databind\" }",
                "# io.ktor:ktor-client-core:2.3.0",
                "ktor2-client-core = { module = \"io.ktor:ktor-client-core\" }",
                "# org.slf4j:slf4j-api:2.0.9",
                "slf4j-api = { module = \"org.slf4j:slf4j-api\" }",
            ),
            toml.dropWhile { !it.startsWith("platform-libraries =") }.drop(1).filter { it.isNotBlank() },
        )
        assertTrue("protobuf = { id = \"com.google.protobuf\", version.ref = \"protobuf\" }" in toml)
        // Neither colliding core library nor the zip artifact may reach the TOML.
        assertFalse(toml.any { it.startsWith("core =") || "docs" in it })
        assertTrue(lines.any { it.startsWith("Warning: BOM version catalog 'platformLibs' contains ambiguous aliases") })
        assertTrue("  [libraries] 'core' excluded, claimed by: org.one:core:1.0, org.two:core:2.0" in lines)
        // ANSI colour codes are stripped so the summary counts can be matched as plain text; 3
        // counts jackson, ktor and slf4j.
        val summary = lines.joinToString("\n").replace(Regex("\u001B\\[[0-9;]*m"), "")
        assertTrue("Imported Bom: platform-libraries -- Library Dependencies Added: 3" in summary)
        assertTrue("Library Collisions Excluded: 1" in summary)
        assertTrue("platformLibs version catalog is available at: file://$catalog" in lines)
    }

    @Test
    fun `build scans are published on CI or when the build failed`() {
        settings()
        // With the build-scan stub, "would be published" also requires termsOfUseAgree to be
        // "yes", so these checks cover the plugin agreeing to the terms.
        assertTrue("Build scan not published" in run().second)
        assertTrue("Build scan would be published" in run(mapOf("GITHUB_ACTIONS" to "true")).second)

        // The id test.failing is expected to fail the build. A failed build alone must then
        // publish, without any CI variable.
        settings("plugins {", "    id(\"test.failing\")", "}")
        val (code, lines) = run()
        assertEquals(1, code)
        assertTrue("Build scan would be published" in lines)
    }

    @Test
    fun `modules holding build files are included once the settings script has run`() {
        settings("include(\"app\")")
        // Only app, services/api and tools may count. build-logic, buildSrc, hidden, build and src
        // folders are skipped, and :services is added as the parent of :services:api.
        listOf("app", "services/api", "tools", "build-logic", "buildSrc/inner", ".hidden/m", "build/m", "src/m")
            .forEach { build.resolve(it).apply { mkdirs() }.resolve("build.gradle.kts").writeText("") }
        build.resolve("tools").resolve("build.gradle.kts").delete()
        // tools has only a Groovy build.gradle and must still be found.
        build.resolve("tools/build.gradle").writeText("")
        val (code, lines) = run()

        assertEquals(0, code)
        // Sorted because the order in which projects are reported is not fixed by this test.
        assertEquals(
            listOf(":app", ":services", ":services:api", ":tools"),
            lines.filter { it.startsWith("Project ") }.map { it.removePrefix("Project ") }.sorted(),
        )
    }
}

/** A settings plugin that fails the build after the plugin under test has configured it. */
class FailingPlugin : Plugin<Settings> {
    /**
     * Throws as soon as it is applied, so the build fails after the plugin under test has
     * configured settings.
     */
    override fun apply(target: Settings): Unit = throw IllegalStateException("failed on purpose")
}
