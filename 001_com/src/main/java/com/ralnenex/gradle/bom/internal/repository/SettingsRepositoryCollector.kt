package com.ralnenex.gradle.bom.internal.repository

import org.eclipse.aether.repository.RemoteRepository
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logging

/**
 * Collects Aether [RemoteRepository] instances from Gradle [Settings].
 *
 * Only the repositories declared in dependencyResolutionManagement and pluginManagement are used.
 */
internal object SettingsRepositoryCollector {
    private val log = Logging.getLogger(SettingsRepositoryCollector::class.java)

    fun collect(settings: Settings): List<RemoteRepository> {
        val fromDependencyResolution = settings.dependencyResolutionManagement
            .repositories
            .mapNotNull { MavenArtifactRepositoryMapper.toRemoteRepository(it) }

        val fromPluginManagement = settings.pluginManagement
            .repositories
            .mapNotNull { MavenArtifactRepositoryMapper.toRemoteRepository(it) }

        // Dependency resolution repositories come first, so on a shared id their URL and
        // credentials take precedence over plugin management.
        val merged = mergePreferringPrimary(fromDependencyResolution, fromPluginManagement)
        // An empty result still returns normally; only a warning is logged.
        if (merged.isEmpty()) {
            log.warn(
                "No HTTP Maven repositories in dependencyResolutionManagement or pluginManagement; " +
                    "BOM resolution will use the local Maven repository only (mavenLocal / maven.repo.local).",
            )
        }
        return merged
    }

    /**
     * Prepends [primary]; appends [secondary] entries whose [RemoteRepository.getId] is not already present.
     * Primary order is preserved.
     */
    internal fun mergePreferringPrimary(primary: List<RemoteRepository>, secondary: List<RemoteRepository>): List<RemoteRepository> {
        // Ids are compared exactly, so the same URL under two names is kept twice. Duplicate ids
        // within primary are all kept.
        val primaryIds = primary.mapTo(HashSet()) { it.id }
        return primary + secondary.filter { it.id !in primaryIds }
    }
}
