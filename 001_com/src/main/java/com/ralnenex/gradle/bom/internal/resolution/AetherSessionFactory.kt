/*
 * Caches one Maven Resolver repository system and session per Gradle settings object, keyed by
 * object identity. forSettings builds the pair on first request, with the local repository taken
 * from maven.repo.local or the user home default. It also registers a settingsEvaluated hook that
 * removes and closes the pair. BomResolveSession closes the session before the system, and does so
 * only once.
 */
package com.ralnenex.gradle.bom.internal.resolution

import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.supplier.RepositorySystemSupplier
import org.eclipse.aether.supplier.SessionBuilderSupplier
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logging

/**
 * Creates and owns Maven Resolver sessions, one per Gradle settings instance.
 */
object AetherSessionFactory {

    private val log = Logging.getLogger(this::class.java)
    /**
     * SettingsIdentity compares by reference, so two distinct settings objects never share a
     * session even if they would compare equal.
     */
    private val sessionsBySettings = ConcurrentHashMap<SettingsIdentity, BomResolveSession>()

    /**
     * computeIfAbsent gives concurrent callers for the same settings one shared session while that
     * key stays mapped.
     */
    fun forSettings(settings: Settings): BomResolveSession =
        sessionsBySettings.computeIfAbsent(SettingsIdentity(settings)) { identity ->
            val system = newRepositorySystem()
            BomResolveSession(system, newSession(system, settings)).also {
                // Drop the cached session once settings evaluation has finished
                settings.gradle.settingsEvaluated { release(identity) }
            }
        }

    internal fun release(settings: Settings) {
        release(SettingsIdentity(settings))
    }

    internal fun release(identity: SettingsIdentity) {
        // Removing before closing lets a later forSettings call build a fresh session; an unknown
        // or already released identity does nothing.
        sessionsBySettings.remove(identity)?.close()
    }

    fun newRepositorySystem(): RepositorySystem =
        RepositorySystemSupplier().get()

    fun newSession(system: RepositorySystem, settings: Settings): RepositorySystemSession.CloseableSession {
        val localRepositoryBaseDirectory = localRepositoryPath(settings)
        val sessionBuilder = SessionBuilderSupplier(system).get()
        return sessionBuilder
            .withLocalRepositoryBaseDirectories(Paths.get(localRepositoryBaseDirectory))
            .setConfigProperty(AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES, false)
            .build()
    }

    /**
     * With maven.repo.local set to /tmp/repo the result is /tmp/repo; without it and with
     * user.home at /home/u, it is /home/u/.m2/repository.
     */
    internal fun localRepositoryPath(settings: Settings): String =
        settings.providers.systemProperty("maven.repo.local").orNull
            ?.also { log.info("Using system property: maven.repo.local=$it") }
            ?: "${settings.providers.systemProperty("user.home").get()}/.m2/repository"
            .also { log.info("Using default Maven local repository: $it") }

    /**
     * Owns one Maven Resolver repository system and its paired session.
     */
    class BomResolveSession(
        val repositorySystem: RepositorySystem,
        val repositorySystemSession: RepositorySystemSession.CloseableSession,
    ) : AutoCloseable {
        private val closed = AtomicBoolean(false)

        fun isClosed(): Boolean = closed.get()

        override fun close() {
            // Only the first caller gets past compareAndSet, so repeated or concurrent close calls
            // do nothing further.
            if (!closed.compareAndSet(false, true)) {
                return
            }
            // The finally block closes the repository system even if closing the session throws.
            try {
                repositorySystemSession.close()
            } finally {
                repositorySystem.close()
            }
        }
    }

    internal class SettingsIdentity(private val settings: Settings) {
        override fun equals(other: Any?): Boolean =
            other is SettingsIdentity && settings === other.settings

        override fun hashCode(): Int =
            System.identityHashCode(settings)
    }
}
