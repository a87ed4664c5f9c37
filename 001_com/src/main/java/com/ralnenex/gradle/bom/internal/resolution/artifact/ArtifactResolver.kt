package com.ralnenex.gradle.bom.internal.resolution.artifact

import java.nio.file.Paths
import java.util.Properties

import org.apache.maven.model.Model
import org.apache.maven.model.building.DefaultModelBuilderFactory
import org.apache.maven.model.building.DefaultModelBuildingRequest
import org.apache.maven.model.building.ModelBuildingRequest
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.supplier.RepositorySystemSupplier
import org.eclipse.aether.supplier.SessionBuilderSupplier
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logging

/** Resolves artifacts into effective Maven models using the local and remote repositories. */
internal class ArtifactResolver(
  private val settings: Settings,
  private val repositorySystem: RepositorySystem,
  private val repositorySystemSession: RepositorySystemSession = newRepositorySystemSession(repositorySystem, settings),
  private val repositories: List<RemoteRepository> = listOf(RemoteRepositories.mavenCentral),
  private val fetcher: ArtifactFetcher = DefaultArtifactFetcher(repositorySystem, repositorySystemSession, repositories),
) : AutoCloseable {

  /**
   * Returns the effective model, so parent and imported POMs are merged and properties
   * interpolated; a POM that cannot be fetched or built makes this throw rather than return a
   * partial model.
   */
  fun resolve(artifact: Artifact): Model {
    val pomFile = fetcher.fetch(artifact)

    val systemProperties = Properties().apply {
      // An empty prefix matches every system property, so the whole set is exposed for
      // interpolation; if the provider has no value an empty set is used.
      putAll(settings.providers.systemPropertiesPrefixedBy("").getOrElse(emptyMap()))
    }

    // A new resolver per call keeps parent and import lookups on the same fetcher and remote list
    // as the root POM.
    val resolver = DefaultModelResolver(fetcher, repositories)
    return DefaultModelBuilderFactory()
      .newInstance()
      .build(
        DefaultModelBuildingRequest()
          .setModelResolver(resolver)
          .setPomFile(pomFile)
          .setValidationLevel(ModelBuildingRequest.VALIDATION_LEVEL_MINIMAL)
          .setSystemProperties(systemProperties)
          // Plugin processing isn't needed to build the BOM model, so disable it.
          .setProcessPlugins(false),
      )
      .effectiveModel
  }

  /** Closes the session it resolves with; the default one is built here and closed nowhere else. */
  override fun close() {
    (repositorySystemSession as? RepositorySystemSession.CloseableSession)?.close()
  }
}

val log = Logging.getLogger("ArtifactResolver")

fun getLocalRepositoryPath(settings: Settings): String {
    // An explicit maven.repo.local wins, so builds pointing at a custom local repository reuse its
    // cached POMs.
    val mavenLocalOverride = settings.providers.systemProperty("maven.repo.local").orNull
    return if (mavenLocalOverride != null) {
        log.info("Using system property: maven.repo.local=$mavenLocalOverride")
        mavenLocalOverride
    } else {
        // Falls back to the standard Maven layout under the user's home; get() throws if user.home
        // is not set.
        val baseDir = "${settings.providers.systemProperty("user.home").get()}/.m2/repository"
        log.info("Using default Maven local repository: $baseDir")
        baseDir
    }
}

/** Creates a repository system with the supplier's defaults. */
fun newRepositorySystem(): RepositorySystem = RepositorySystemSupplier().get()

/** Creates a session that uses the local Maven repository. */
fun newRepositorySystemSession(system: RepositorySystem, settings: Settings): RepositorySystemSession {
  // The path is read once, when the session is created, so later property changes do not affect an
  // existing session.
  val localRepositoryPath = getLocalRepositoryPath(settings)

  return SessionBuilderSupplier(system).get()
    .configureBomResolveSession(localRepositoryPath).build()
}

/** Config key of the remote repository prefix filter, which is disabled for BOM resolution. */
const val AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES = "aether.remoteRepositoryFilter.prefixes"

/** Points the session at the local repository and disables the remote repository prefix filter. */
fun RepositorySystemSession.SessionBuilder.configureBomResolveSession(
  localRepositoryPath: String,
): RepositorySystemSession.SessionBuilder = this
       .withLocalRepositoryBaseDirectories(Paths.get(localRepositoryPath))
       .setConfigProperty(AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES, false)
