package com.ralnenex.gradle.bom.internal.repository

import org.eclipse.aether.repository.Authentication
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.util.repository.AuthenticationBuilder
import org.gradle.api.artifacts.repositories.ArtifactRepository
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.credentials.PasswordCredentials

/**
 * Maps Gradle [ArtifactRepository] entries to Aether [RemoteRepository]. Only maven-style artifact repositories are supported.
 */
internal object MavenArtifactRepositoryMapper {
    /**
     * @param repository a maven artifact repository
     * @return a remote repository, or null if [repository] isn't a [MavenArtifactRepository] or it is a local file URL
     */
    fun toRemoteRepository(repository: ArtifactRepository): RemoteRepository? {
        val maven = repository as? MavenArtifactRepository ?: return null
        // URL schemes are case-insensitive, so FILE: and file: are both skipped here.
        val scheme = maven.url.scheme.lowercase()
        // Local file repositories return null, so callers using mapNotNull drop them.
        if (scheme == "file") return null

        // The repository name becomes the Aether id, which later merging uses to remove
        // duplicates.
        val builder = RemoteRepository.Builder(maven.name, "default", maven.url.toString())
        // Authentication is attached only when both username and password are set; a lone username
        // is ignored.
        if (maven.hasPasswordCredentials()) {
            builder.setAuthentication(maven.credentials.toAuthentication())
        }
        return builder.build()
    }

    internal fun PasswordCredentials.toAuthentication(): Authentication =
        AuthenticationBuilder()
            .addUsername(username)
            .addPassword(password)
            .build()

    private fun MavenArtifactRepository.hasPasswordCredentials() =
        credentials.username != null && credentials.password != null
}
