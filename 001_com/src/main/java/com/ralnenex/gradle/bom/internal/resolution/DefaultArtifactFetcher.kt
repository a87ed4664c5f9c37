/*
 * Resolves an artifact's POM through Aether against a fixed repository list and returns the
 * resolved local file. A forced update runs on a copy of the shared session whose artifact update
 * policy is always.
 */
package com.ralnenex.gradle.bom.internal.resolution

import java.io.File
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.resolution.ArtifactRequest

/** Fetches POM artifacts through Eclipse Aether. */
internal class DefaultArtifactFetcher(
    private val repositorySystem: RepositorySystem,
    private val repositorySystemSession: RepositorySystemSession,
    private val repositories: List<RemoteRepository>,
) : ArtifactFetcher {

    /**
     * Resolves the POM artifact through Aether, optionally forcing repository freshness.
     */
    override fun fetch(artifact: Artifact, forceUpdate: Boolean): File {
        // The copy is built per call, so forcing freshness on one request does not change later
        // non-forced fetches.
        val session = if (forceUpdate) {
            DefaultRepositorySystemSession(repositorySystemSession).apply {
                setArtifactUpdatePolicy("always")
            }
        } else {
            repositorySystemSession
        }
        val request = ArtifactRequest()
            .setArtifact(
                DefaultArtifact(
                    artifact.groupId,
                    artifact.artifactId,
                    "pom",
                    artifact.version,
                ),
            )
            .setRepositories(repositories)

        // A failed resolution surfaces as an exception from resolveArtifact rather than as a null
        // path.
        return repositorySystem.resolveArtifact(session, request).artifact.path.toFile()
    }
}
