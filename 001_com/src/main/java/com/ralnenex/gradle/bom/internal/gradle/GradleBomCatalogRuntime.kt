/*
 * Builds and caches per Settings the resolver and installer that produce BOM catalogs. The first
 * bomCatalogRuntime call creates a runtime, stores it as a settings extension, and schedules it to
 * close after settings evaluation. Later calls return the stored instance. Closing the runtime
 * closes the resolver it wraps.
 */
package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.internal.application.BomCatalogInstaller
import com.ralnenex.gradle.bom.internal.cache.FigureGradleUserHomeCaches
import com.ralnenex.gradle.bom.internal.cache.FileCatalogStore
import com.ralnenex.gradle.bom.internal.repository.SettingsRepositoryCollector
import com.ralnenex.gradle.bom.internal.resolution.AetherBomResolver
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean
import org.gradle.api.initialization.Settings

/**
 * Pairs the installer with the resource that must be released, which here is the same resolver the
 * installer uses.
 */
internal class GradleBomCatalogRuntime(
    val installer: BomCatalogInstaller,
    private val closeable: AutoCloseable,
) : AutoCloseable {
    private val closed = AtomicBoolean(false)

    internal val isClosed: Boolean
        get() = closed.get()

    override fun close() {
        // compareAndSet makes close idempotent, so the wrapped closeable is closed at most once
        // even if close is called repeatedly or from several threads.
        if (closed.compareAndSet(false, true)) closeable.close()
    }
}

// Reuses the runtime stored on the settings, or creates one that is closed once the settings are evaluated.
internal fun Settings.bomCatalogRuntime(): GradleBomCatalogRuntime =
    extensions.findByName(RUNTIME_EXTENSION_NAME) as GradleBomCatalogRuntime?
        ?: createBomCatalogRuntime(this)
            .also { runtime ->
                extensions.add(RUNTIME_EXTENSION_NAME, runtime)
                // Ties the resolver's lifetime to settings evaluation, so it is released once
                // catalogs can no longer be declared.
                gradle.settingsEvaluated { runtime.close() }
            }

private fun createBomCatalogRuntime(settings: Settings): GradleBomCatalogRuntime {
    // The Gradle user home holds both the POM model cache and the generated catalog store.
    val gradleUserHome = settings.gradle.gradleUserHomeDir.toPath()
    val localRepository = settings.localMavenRepositoryPath()
    val modelCache = gradleUserHome.resolve(FigureGradleUserHomeCaches.POMS)

    val resolver = AetherBomResolver(
        localRepository,
        modelCache,
        { SettingsRepositoryCollector.collect(settings) },
        {
            // Built lazily per call with only java.version, read through providers so it counts as
            // a configuration input.
            Properties().apply {
                setProperty("java.version", settings.providers.systemProperty("java.version").get())
            }
        },
    )

    // The resolver is passed twice, as the installer's resolver and as the closeable, so closing
    // the runtime shuts down the one resolver instance.
    return GradleBomCatalogRuntime(
        installer = BomCatalogInstaller(
            resolver,
            FileCatalogStore(gradleUserHome),
        ),
        closeable = resolver,
    )
}

/**
 * An explicit maven.repo.local wins. Otherwise user.home=/home/u yields /home/u/.m2/repository.
 */
fun Settings.localMavenRepositoryPath(): Path =
    providers.systemProperty("maven.repo.local").orNull?.let { Path.of(it) }
        ?: Path.of(providers.systemProperty("user.home").get(), ".m2", "repository")

private const val RUNTIME_EXTENSION_NAME = "figureBomCatalogRuntime"
