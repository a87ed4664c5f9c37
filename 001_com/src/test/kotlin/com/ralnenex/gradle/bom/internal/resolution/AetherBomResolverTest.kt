/*
 * Tests AetherBomResolver against a local repository on disk and a local HTTP server.
 * resolveSource copies a BOM's POM into a per-coordinate cache with a SHA-256 sidecar and reports
 * that digest as the fingerprint. The cases check when the copy is fetched again and when the
 * sidecar is rewritten. resolveDependencies is checked against the effective model, where a parent
 * supplies a property and an imported BOM adds its managed dependencies. Artifact.from is checked
 * for the coordinate forms it accepts.
 */
package com.ralnenex.gradle.bom.internal.resolution

import com.ralnenex.gradle.bom.internal.application.ResolvedDependency
import com.ralnenex.gradle.bom.internal.cache.Sha256
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import java.util.Properties
import org.eclipse.aether.repository.RemoteRepository
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AetherBomResolverTest {
    @TempDir lateinit var repo: Path
    @TempDir lateinit var pomRoot: Path

    /**
     * repo serves as the local repository, where published POMs are found with no remote at all,
     * and pomRoot holds the cached copies.
     */
    private fun resolver(remotes: List<RemoteRepository> = emptyList()) =
        AetherBomResolver(repo, pomRoot, { remotes }, { Properties() })

    // Writes the POM in Maven layout under root and returns its bytes.
    private fun publish(root: Path, gav: String, body: String = ""): ByteArray = gav.split(":").let { (g, a, v) ->
        val file = root.resolve("${g.replace('.', '/')}/$a/$v/$a-$v.pom")
        Files.createDirectories(file.parent)
        ("<project><modelVersion>4.0.0</modelVersion><groupId>$g</groupId><artifactId>$a</artifactId>" +
            "<version>$v</version><packaging>pom</packaging>$body</project>").toByteArray().also { Files.write(file, it) }
    }

    /**
     * Each argument is g:a:v, optionally followed by raw XML for the dependency, such as its type
     * or scope.
     */
    private fun managed(vararg deps: String) = "<dependencyManagement><dependencies>" + deps.joinToString("") {
        val p = it.split(":")
        "<dependency><groupId>${p[0]}</groupId><artifactId>${p[1]}</artifactId><version>${p[2]}</version>${p.getOrElse(3) { "" }}</dependency>"
    } + "</dependencies></dependencyManagement>"

    // A BOM whose parent sets a property it uses, and which imports another BOM.
    private fun publishBomFamily(root: Path) {
        publish(root, "com.acme:parent:1", "<properties><lib.version>4.2</lib.version></properties>")
        publish(root, "com.other:other-bom:2.0", managed("com.other:thing:2.0"))
        publish(
            root, "com.acme:bom:1.0",
            "<parent><groupId>com.acme</groupId><artifactId>parent</artifactId><version>1</version></parent>" + managed(
                "com.lib:core:\${lib.version}", "com.lib:extras:1.0:<type>pom</type>",
                "com.other:other-bom:2.0:<type>pom</type><scope>import</scope>",
            ),
        )
    }

    /**
     * core takes 4.2 from the parent's property, extras keeps its pom type, and thing comes in
     * through the imported BOM; the import entry itself is not listed.
     */
    private val expected = setOf(
        ResolvedDependency("com.lib", "core", "4.2", "jar"),
        ResolvedDependency("com.lib", "extras", "1.0", "pom"),
        ResolvedDependency("com.other", "thing", "2.0", "jar"),
    )

    @Test
    fun cachesThePomWithADigestSidecarAndRefetchesOnlyOnRefresh() = resolver().use { resolver ->
        val v1 = publish(repo, "com.acme:bom:1.0")
        val source = resolver.resolveSource("com.acme:bom:1.0", false)
        // The cache path is group/artifact/version/artifact.pom under pomRoot, with the dotted
        // group kept as one directory.
        val cached = pomRoot.resolve("com.acme/bom/1.0/bom.pom")
        assertEquals(cached, source.pomFile)
        assertEquals("1.0", source.version)
        assertArrayEquals(v1, Files.readAllBytes(cached))
        assertEquals(Sha256.of(v1), source.fingerprint)
        assertEquals(Sha256.of(v1), Files.readString(pomRoot.resolve("com.acme/bom/1.0/bom.pom.sha256")))

        val v2 = publish(repo, "com.acme:bom:1.0", "<name>changed</name>")
        // Republishing changes nothing without a refresh: the cached copy and its fingerprint stay
        // at v1 until refresh is true.
        assertEquals(Sha256.of(v1), resolver.resolveSource("com.acme:bom:1.0", false).fingerprint)
        assertArrayEquals(v1, Files.readAllBytes(cached))
        assertEquals(Sha256.of(v2), resolver.resolveSource("com.acme:bom:1.0", true).fingerprint)
        assertArrayEquals(v2, Files.readAllBytes(cached))
        assertEquals(Sha256.of(v2), Files.readString(cached.resolveSibling("bom.pom.sha256")))

        // A zero-byte cached POM is a miss.
        Files.write(cached, ByteArray(0))
        resolver.resolveSource("com.acme:bom:1.0", false)
        assertArrayEquals(v2, Files.readAllBytes(cached))
    }

    @Test
    fun brokenSidecarsAreHealedAndAFreshOneIsTrusted() = resolver().use { resolver ->
        val digest = Sha256.of(publish(repo, "com.acme:bom:1.0"))
        resolver.resolveSource("com.acme:bom:1.0", false)
        val pom = pomRoot.resolve("com.acme/bom/1.0/bom.pom")
        val sidecar = pom.resolveSibling("bom.pom.sha256")
        val other = Sha256.of("other")
        // A fixed time lets the test set the order of the two files' modification times.
        val t = FileTime.fromMillis(1_700_000_000_000)
        // Each breakage must lead the next resolve to report the real digest and write it back to
        // the sidecar.
        fun healed(broken: () -> Unit) {
            broken()
            assertEquals(digest, resolver.resolveSource("com.acme:bom:1.0", false).fingerprint)
            assertEquals(digest, Files.readString(sidecar).trim())
        }
        healed { Files.delete(sidecar) }
        healed { Files.writeString(sidecar, "not a digest") }
        healed { // stale: the POM is newer than the sidecar
            Files.writeString(sidecar, other)
            Files.setLastModifiedTime(sidecar, t)
            Files.setLastModifiedTime(pom, FileTime.fromMillis(t.toMillis() + 10_000))
        }
        healed { // same mtime: the digest decides
            Files.writeString(sidecar, other)
            Files.setLastModifiedTime(sidecar, t)
            Files.setLastModifiedTime(pom, t)
        }
        // A well-formed sidecar newer than the POM is read, not recomputed.
        Files.writeString(sidecar, "$other\n")
        // The POM is set back to t while the sidecar was just written, so the sidecar is newer and
        // its trimmed digest is returned.
        Files.setLastModifiedTime(pom, t)
        assertEquals(other, resolver.resolveSource("com.acme:bom:1.0", false).fingerprint)
    }

    @Test
    fun dependenciesComeFromTheEffectiveModel() = resolver().use { resolver ->
        publishBomFamily(repo)
        // A four-part coordinate with the pom extension resolves the same BOM.
        val source = resolver.resolveSource("com.acme:bom:pom:1.0", false)
        assertEquals(expected, resolver.resolveDependencies(source).toSet())
    }

    @Test
    fun fetchesTheBomAndItsParentFromARemoteRepository(@TempDir served: Path) {
        publishBomFamily(served)
        val requested = mutableListOf<String>()
        // Port 0 picks a free port. The handler serves files under served at /repo/, answers 404
        // for anything else and records each path it is asked for.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/repo/") { exchange ->
            exchange.use {
                requested += it.requestURI.path
                val file = served.resolve(it.requestURI.path.removePrefix("/repo/"))
                if (Files.isRegularFile(file)) {
                    val bytes = Files.readAllBytes(file)
                    it.sendResponseHeaders(200, bytes.size.toLong())
                    it.responseBody.write(bytes)
                } else {
                    it.sendResponseHeaders(404, -1)
                }
            }
        }
        server.start()
        try {
            // This remote is the only repository given, and the local repository starts empty, so
            // the BOM and its parent must be downloaded.
            val remote = RemoteRepository.Builder("test", "default", "http://127.0.0.1:${server.address.port}/repo/").build()
            resolver(listOf(remote)).use { resolver ->
                val source = resolver.resolveSource("com.acme:bom:1.0", false)
                assertEquals(Sha256.of(Files.readAllBytes(served.resolve("com/acme/bom/1.0/bom-1.0.pom"))), source.fingerprint)
                assertEquals(expected, resolver.resolveDependencies(source).toSet())
            }
            // The parent was requested by its Maven path and stored in the local repository.
            assertTrue(requested.containsAll(listOf("/repo/com/acme/bom/1.0/bom-1.0.pom", "/repo/com/acme/parent/1/parent-1.pom")), "$requested")
            assertTrue(Files.isRegularFile(repo.resolve("com/acme/parent/1/parent-1.pom")))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun artifactFromTakesThreeOrFourParts() {
        // The four-part form drops its third part, so g:a:pom:1 gives the same artifact as g:a:1.
        assertEquals(Artifact("g", "a", "1"), Artifact.from("g:a:1"))
        assertEquals(Artifact("g", "a", "1"), Artifact.from("g:a:pom:1"))
        // Two parts, five parts and an empty string are all rejected.
        for (bad in listOf("g:a", "g:a:jar:c:1", "")) {
            assertThrows(IllegalArgumentException::class.java) { Artifact.from(bad) }
        }
    }
}
