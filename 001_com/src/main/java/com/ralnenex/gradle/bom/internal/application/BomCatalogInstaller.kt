/*
 * Turns a BOM request into a stored version catalog. It resolves the BOM source, then either
 * checks the cache before generating, or generates first and keys the cache by the rendered TOML.
 * Resolver failures are wrapped in BomCatalogInstallException naming the stage and coordinates.
 * Every path returns an InstallResult recording whether the catalog came from cache or was
 * generated.
 */
package com.ralnenex.gradle.bom.internal.application

import com.ralnenex.gradle.bom.internal.cache.CatalogKeyFactory
import com.ralnenex.gradle.bom.internal.catalog.CatalogGenerator
import com.ralnenex.gradle.bom.internal.catalog.CatalogSection
import com.ralnenex.gradle.bom.internal.catalog.GeneratedCatalog
import com.ralnenex.gradle.bom.internal.catalog.TomlRenderer

internal class BomCatalogInstaller(
    private val resolver: BomResolver,
    private val store: CatalogStore,
    private val generator: CatalogGenerator = CatalogGenerator(),
    private val renderer: TomlRenderer = TomlRenderer(),
) {

    fun install(request: BomCatalogRequest): InstallResult {
        // Source resolution runs on both paths because its version and fingerprint feed either
        // kind of key.
        val source = resolveSource(request)
        val fastIdentity = request.options.generationIdentity
        // A non-null generation identity chooses the input-keyed path; null always generates.
        return if (fastIdentity != null) {
            installFast(request, source, fastIdentity)
        } else {
            installWithRenderedKey(request, source)
        }
    }

    // Key is built from the inputs, so a cache hit skips dependency resolution and generation.
    private fun installFast(
        request: BomCatalogRequest,
        source: BomSource,
        fastIdentity: String,
    ): InstallResult {
        val key = CatalogKeyFactory.fast(
            coordinates = request.coordinates,
            catalogName = request.catalogName,
            version = source.version,
            includeVersions = request.options.includeVersions,
            bomCoordinates = request.bom?.dependency(),
            sourceFingerprint = source.fingerprint,
            generationIdentity = fastIdentity,
        )
        // On a miss, the TOML is saved under the key computed before generation, so a later run
        // with the same key inputs becomes a hit.
        return store.find(key)?.let(::cacheHit) ?: run {
            val dependencies = resolveDependencies(request, source)
            val (generated, toml) = generate(request, dependencies)
            val catalog = store.save(key, toml)
            generatedResult(catalog, generated)
        }
    }

    // Key is derived from the rendered TOML, so generation always runs.
    private fun installWithRenderedKey(request: BomCatalogRequest, source: BomSource): InstallResult {
        val dependencies = resolveDependencies(request, source)
        val (generated, toml) = generate(request, dependencies)
        val key = CatalogKeyFactory.rendered(
            coordinates = request.coordinates,
            catalogName = request.catalogName,
            version = source.version,
            sourceFingerprint = source.fingerprint,
            toml = toml,
        )
        // An existing entry with the same rendered key is reused instead of saved again; the
        // result is still GENERATED because generation ran.
        val catalog = store.find(key) ?: store.save(key, toml)
        return generatedResult(catalog, generated)
    }

    private fun generate(request: BomCatalogRequest, dependencies: List<ResolvedDependency>) =
        generator.generate(dependencies, request.options).let { generated ->
            Pair(generated, renderer.render(generated, request.options, request.bom))
        }

    private fun generatedResult(
        catalog: StoredCatalog,
        generated: GeneratedCatalog,
    ) = InstallResult(
        catalog = catalog,
        cacheOutcome = CacheOutcome.GENERATED,
        summary = summaryOf(generated),
        collisions = generated.collisions,
    )

    /**
     * A hit carries no summary and no collisions because nothing was generated in this run.
     */
    private fun cacheHit(catalog: StoredCatalog) =
        InstallResult(catalog = catalog, cacheOutcome = CacheOutcome.FROM_CACHE, summary = null, collisions = emptyList())

    /**
     * Collisions are split by section; a collision in any other section counts in neither total.
     */
    private fun summaryOf(generated: GeneratedCatalog) =
        CatalogSummary(
            libraryCount = generated.libraries.size,
            pluginCount = generated.plugins.size,
            libraryCollisionCount = generated.collisions.count { it.section == CatalogSection.LIBRARIES },
            pluginCollisionCount = generated.collisions.count { it.section == CatalogSection.PLUGINS },
        )

    private fun resolveSource(request: BomCatalogRequest) =
        wrapResolverFailure("resolve BOM source", request.coordinates) {
            resolver.resolveSource(request.coordinates, request.refreshDependencies)
        }

    private fun resolveDependencies(request: BomCatalogRequest, source: BomSource) =
        wrapResolverFailure("resolve BOM dependencies", request.coordinates) {
            resolver.resolveDependencies(source)
        }

    /**
     * Only Exception subclasses are wrapped, including an existing BomCatalogInstallException;
     * other Throwables pass through. For example, stage "resolve BOM source" and coordinates
     * "g:a:1" give "Failed to resolve BOM source for BOM coordinates 'g:a:1'".
     */
    private inline fun <T> wrapResolverFailure(stage: String, coordinates: String, block: () -> T): T {
        try {
            return block()
        } catch (failure: Exception) {
            throw BomCatalogInstallException(
                message = "Failed to $stage for BOM coordinates '$coordinates'",
                cause = failure
            )
        }
    }
}
