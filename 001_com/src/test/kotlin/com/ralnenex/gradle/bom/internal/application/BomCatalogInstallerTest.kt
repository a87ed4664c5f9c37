/*
 * Tests BomCatalogInstaller against a scripted BomResolver and a FileCatalogStore in a temporary
 * home, wrapped so that saves are counted. The cases cover reuse of the stored file when the
 * rendered TOML is unchanged, serving from cache when a generation identity repeats, and wrapping
 * resolver exceptions with the stage that failed. The store and installer are lazy, so they are
 * built only after JUnit has injected home.
 */
package com.ralnenex.gradle.bom.internal.application

import com.ralnenex.gradle.bom.internal.cache.FileCatalogStore
import com.ralnenex.gradle.bom.model.SummaryLevel
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BomCatalogInstallerTest {
    @TempDir
    lateinit var home: Path

    /**
     * Counts each call and records every refresh flag it receives. A set failSource or
     * failDependencies is thrown only after the call has been counted, and dependencies can be
     * swapped between installs.
     */
    private class FakeResolver(var dependencies: List<ResolvedDependency>) : BomResolver {
        var sources = 0
        var dependencyCalls = 0
        val refreshes = mutableListOf<Boolean>()
        var failSource: Throwable? = null
        var failDependencies: Throwable? = null

        override fun resolveSource(coordinates: String, refresh: Boolean): BomSource {
            sources++
            refreshes += refresh
            failSource?.let { throw it }
            return BomSource(coordinates, "1.0", "fp", Path.of("bom.pom"))
        }

        override fun resolveDependencies(source: BomSource): List<ResolvedDependency> {
            dependencyCalls++
            failDependencies?.let { throw it }
            return dependencies
        }
    }

    /**
     * Delegates everything to the real store and counts only saves that return, since also runs
     * after save.
     */
    private class CountingStore(private val delegate: CatalogStore) : CatalogStore by delegate {
        var saves = 0
        override fun save(key: CatalogKey, toml: String) = delegate.save(key, toml).also { saves++ }
    }

    private val jars = listOf(ResolvedDependency("g", "core", "1.0", "jar"), ResolvedDependency("h", "core", "2.0", "jar"))
    private val resolver = FakeResolver(jars)
    private val store by lazy { CountingStore(FileCatalogStore(home)) }
    private val installer by lazy { BomCatalogInstaller(resolver, store) }

    /**
     * Builds a request for g:a:v with no BOM, versions included and no overrides; identity is the
     * generation identity.
     */
    private fun request(identity: String?, refresh: Boolean = false) =
        BomCatalogRequest("libs", "g:a:v", null, refresh, BomCatalogOptions(true, SummaryLevel.NONE, emptyList(), identity))

    @Test
    fun renderedKeyReusesTheStoredFile() {
        val first = installer.install(request(null, refresh = true))
        val second = installer.install(request(null))
        assertEquals(first.catalog.path, second.catalog.path)
        // With no identity the second install resolves and renders again and reports GENERATED,
        // but it lands on the same rendered key, so nothing new is saved.
        assertEquals(CacheOutcome.GENERATED, second.cacheOutcome)
        assertEquals(1, store.saves)
        assertEquals(2, resolver.dependencyCalls)
        // Only the first request asked for a refresh, and each flag reaches resolveSource
        // unchanged.
        assertEquals(listOf(true, false), resolver.refreshes)
        // Both entries alias to "core": the collision is counted, nothing is written for it.
        assertEquals(CatalogSummary(0, 0, 1, 0), second.summary)

        // Dropping the second jar removes the collision, so the TOML changes, it gets a new path,
        // and a second save happens.
        resolver.dependencies = jars.take(1)
        val third = installer.install(request(null))
        assertNotEquals(first.catalog.path, third.catalog.path)
        assertEquals(CatalogSummary(1, 0, 0, 0), third.summary)
        assertTrue(Files.readString(third.catalog.path).contains("core = { module = \"g:core\", version.ref = \"core\" }"))
        assertEquals(2, store.saves)
    }

    @Test
    fun generationIdentityServesFromCacheWithoutResolvingDependencies() {
        val first = installer.install(request("id-1"))
        assertEquals(CacheOutcome.GENERATED, first.cacheOutcome)
        val second = installer.install(request("id-1"))
        assertEquals(CacheOutcome.FROM_CACHE, second.cacheOutcome)
        assertEquals(first.catalog.path, second.catalog.path)
        // A cache hit skips generation, so there is neither a summary nor any collision to report.
        assertNull(second.summary)
        assertEquals(emptyList<Any>(), second.collisions)
        // resolveSource runs on every install, but resolveDependencies runs only on the miss.
        assertEquals(2, resolver.sources)
        assertEquals(1, resolver.dependencyCalls)
        assertEquals(1, store.saves)

        // A new identity gives a different key, so the catalog is generated and dependencies are
        // resolved again.
        assertEquals(CacheOutcome.GENERATED, installer.install(request("id-2")).cacheOutcome)
        assertEquals(2, resolver.dependencyCalls)
    }

    @Test
    fun resolverFailuresAreWrappedWithTheirStage() {
        val sourceFailure = IllegalStateException("no pom")
        resolver.failSource = sourceFailure
        val e1 = assertThrows(BomCatalogInstallException::class.java) { installer.install(request("id")) }
        // The message names the stage and the coordinates, and the original exception is kept as
        // the cause.
        assertEquals("Failed to resolve BOM source for BOM coordinates 'g:a:v'", e1.message)
        assertSame(sourceFailure, e1.cause)

        resolver.failSource = null
        val dependencyFailure = RuntimeException("bad model")
        resolver.failDependencies = dependencyFailure
        val e2 = assertThrows(BomCatalogInstallException::class.java) { installer.install(request(null)) }
        assertEquals("Failed to resolve BOM dependencies for BOM coordinates 'g:a:v'", e2.message)
        assertSame(dependencyFailure, e2.cause)
        assertEquals(0, store.saves)

        // Errors that are not exceptions are not wrapped.
        val error = AssertionError("fatal")
        resolver.failDependencies = error
        assertSame(error, assertThrows(AssertionError::class.java) { installer.install(request("id")) })
    }
}
