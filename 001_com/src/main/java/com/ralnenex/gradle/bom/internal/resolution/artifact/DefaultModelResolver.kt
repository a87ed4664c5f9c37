/*
 * Adapts the Maven model builder's requests for parent and imported POMs onto the fetcher: each
 * resolveModel overload reduces its input to group, artifact and version, fetches that POM file
 * and wraps it as a file model source. Repositories declared inside POMs are logged and dropped,
 * so the remote list stays fixed; that list is only counted in a log line and handed to copies.
 */
package com.ralnenex.gradle.bom.internal.resolution.artifact

import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.internal.resolution.ArtifactFetcher
import org.apache.maven.model.Dependency
import org.apache.maven.model.Parent
import org.apache.maven.model.Repository
import org.apache.maven.model.building.FileModelSource
import org.apache.maven.model.building.ModelSource2
import org.apache.maven.model.resolution.ModelResolver
import org.eclipse.aether.repository.RemoteRepository
import org.gradle.api.logging.Logging

/** Resolves parent and imported POM models through the fetcher. */
internal class DefaultModelResolver(
  private val fetcher: ArtifactFetcher,
  private val remoteRepositories: List<RemoteRepository>,
) : ModelResolver {
  private val log = Logging.getLogger(DefaultModelResolver::class.java)

  init {
    log.info("BOM model resolver using {} settings remotes", remoteRepositories.size)
  }

  override fun resolveModel(
    groupId: String,
    artifactId: String,
    version: String,
  ): ModelSource2 = resolve(Artifact(groupId, artifactId, version))

  override fun resolveModel(parent: Parent): ModelSource2 {
    val artifact = with(parent) { Artifact(groupId, artifactId, version) }
    return resolve(artifact)
  }

  override fun resolveModel(dependency: Dependency): ModelSource2 {
    // For an imported BOM dependency only the coordinates are kept; type, scope and classifier are
    // not passed on to the fetcher.
    val artifact = with(dependency) { Artifact(groupId, artifactId, version) }
    return resolve(artifact)
  }

  private fun resolve(artifact: Artifact): FileModelSource = FileModelSource(fetcher.fetch(artifact))

  override fun addRepository(repository: Repository) = addRepository(repository, false)

  override fun addRepository(repository: Repository, replace: Boolean) {
    // Only settings `repositories {}` are passed in; ignore `<repositories>` inside BOM / POM coordinates so Aether
    // only uses the same remote set as normal dependency resolution.
    log.info(
      "Ignoring POM repository id={} url={} during BOM catalog resolve (settings remotes only)",
      repository.id,
      repository.url,
    )
  }

  /**
   * Copies share the same fetcher and remote list; the resolver keeps no other state, so a plain
   * new instance is enough.
   */
  override fun newCopy(): ModelResolver = DefaultModelResolver(
    fetcher = fetcher,
    remoteRepositories = remoteRepositories,
  )
}
