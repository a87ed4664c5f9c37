/*
 * Turns coordinates into a local POM file by resolving a pom-typed artifact through the Aether
 * repository system, its session and the configured remote repositories.
 */
package com.ralnenex.gradle.bom.internal.resolution.artifact

import java.io.File

import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.resolution.ArtifactRequest

/** Resolves bom artifacts against repository. */
internal class DefaultArtifactFetcher(
  val repositorySystem: RepositorySystem,
  val repositorySystemSession: RepositorySystemSession,
  val repositories: List<RemoteRepository>,
) : ArtifactFetcher {
  override fun fetch(artifact: Artifact): File {
    // The extension is fixed to pom, so only the descriptor is resolved; resolution failures
    // thrown by Aether propagate to the caller.
    return repositorySystem.resolveArtifact(
      repositorySystemSession,
      ArtifactRequest()
        .setArtifact(DefaultArtifact(artifact.groupId, artifact.artifactId, "pom", artifact.version))
        .setRepositories(repositories),
    ).artifact.path.toFile()
  }
}
