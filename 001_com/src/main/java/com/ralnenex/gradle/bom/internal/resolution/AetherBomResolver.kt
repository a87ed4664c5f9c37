package com.ralnenex.gradle.bom.internal.resolution

import com.ralnenex.gradle.bom.internal.application.BomResolver
import com.ralnenex.gradle.bom.internal.application.BomSource
import com.ralnenex.gradle.bom.internal.application.ResolvedDependency
import com.ralnenex.gradle.bom.internal.cache.AtomicFileWriter
import com.ralnenex.gradle.bom.internal.cache.Sha256
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.RepositorySystemSession
import org.eclipse.aether.repository.RemoteRepository
import org.eclipse.aether.supplier.RepositorySystemSupplier
import org.eclipse.aether.supplier.SessionBuilderSupplier

/**
 * Config key that the session sets to false, turning off Aether's prefix-based filtering of remote
 * repositories.
 */
const val AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES =
    "aether.remoteRepositoryFilter.prefixes"

/**
 * BomResolver backed by Eclipse Aether that fetches BOM POMs into a persistent cache and
 * reads the managed dependencies of their effective model.
 */
internal class AetherBomResolver(
    private val localRepositoryPath: Path,
    private val persistentPomRoot: Path,
    private val repositories: () -> List<RemoteRepository>,
    private val systemProperties: () -> Properties,
) : BomResolver, AutoCloseable {

    /**
     * Groups the system and session so close() can shut both down after they have been built
     * lazily.
     */
    private data class AetherRuntime(
        val system: RepositorySystem,
        val session: RepositorySystemSession.CloseableSession,
        val fetcher: ArtifactFetcher,
    )

    private val closed = AtomicBoolean(false)
    /**
     * Lazy, so the repository suppliers and a session are only created when something is actually
     * resolved or read.
     */
    private val aether = lazy {
        // The repository system and session are only built on first use.
        val repositories = repositories()
        val repositorySystem = RepositorySystemSupplier().get()
        val session = SessionBuilderSupplier(repositorySystem).get()
            .withLocalRepositoryBaseDirectories(localRepositoryPath)
            // Disable the remote repository prefix filter for this session.
            .setConfigProperty(AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES, false)
            .build()
        AetherRuntime(
            system = repositorySystem,
            session = session,
            fetcher = DefaultArtifactFetcher(repositorySystem, session, repositories),
        )
    }
    /**
     * Built on first use and reuses the same fetcher, so parent and imported POMs come through the
     * one session.
     */
    private val modelBuilder by lazy {
        EffectiveModelBuilder(fetcher = aether.value.fetcher, systemProperties = systemProperties())
    }

    internal val repositorySystemSession: RepositorySystemSession.CloseableSession
        get() = aether.value.session

    override fun resolveSource(coordinates: String, refresh: Boolean): BomSource {
        val artifact = Artifact.from(coordinates)
        val pomFile = persistentPomRoot.resolve(artifact.groupId).resolve(artifact.artifactId)
            .resolve(artifact.version).resolve("${artifact.artifactId}.pom")
        val fingerprintFile = pomFile.resolveSibling("${pomFile.fileName}.sha256")
        // A missing or zero-byte cached POM counts as a miss; refresh forces a fetch even when the
        // cache holds the file.
        if (refresh || !pomFile.isHit()) {
            persistPomAtomically(aether.value.fetcher.fetch(artifact, refresh), pomFile)
        }
        return BomSource(
            coordinates = coordinates,
            version = artifact.version,
            fingerprint = pomFile.fingerprintOf(fingerprintFile),
            pomFile = pomFile,
        )
    }

    override fun resolveDependencies(source: BomSource): List<ResolvedDependency> {
        val effectiveModel = modelBuilder.resolve(source.pomFile.toFile())
        return effectiveModel.dependencyManagement?.dependencies
            ?.map { dependency ->
                ResolvedDependency(
                    group = dependency.groupId,
                    artifact = dependency.artifactId,
                    version = dependency.version,
                    type = dependency.type,
                )
            }
            .orEmpty()
    }

    /** Closes the repository session and system once, and only if they were ever created. */
    override fun close() {
        // compareAndSet makes a second close a no-op, and the isInitialized check keeps close from
        // building a session only to close it.
        if (!closed.compareAndSet(false, true) || !aether.isInitialized()) return
        // The system is closed even when closing the session throws.
        try {
            aether.value.session.close()
        } finally {
            aether.value.system.close()
        }
    }

    private fun Path.isHit(): Boolean = Files.isRegularFile(this) && Files.size(this) > 0L

    private fun persistPomAtomically(fetchedPom: File, target: Path) {
        val fingerprintFile = target.resolveSibling("${target.fileName}.sha256")
        // Removing the old digest first means a crash part-way leaves no sidecar, never one that
        // names the old bytes.
        Files.deleteIfExists(fingerprintFile)
        fetchedPom.readBytes().also { bytes ->
            // The new bytes publish before the new digest: removal-then-publish bounds skew to
            // "sidecar missing", which fingerprintOf self-heals from the POM.
            AtomicFileWriter.write(target, bytes)
            AtomicFileWriter.write(fingerprintFile, Sha256.of(bytes))
        }
    }

    private fun Path.fingerprintOf(fingerprintFile: Path): String {
        val existing = fingerprintFile.readFingerprintSidecar()
        // The sidecar is trusted only when it parses as a hex digest and is not older than the
        // POM.
        if (existing != null && !isFingerprintSidecarStale(fingerprintFile)) return existing
        // Missing, malformed, or stale sidecar: self-heal from the POM itself.
        return Sha256.of(this).also { value ->
            AtomicFileWriter.write(fingerprintFile, value)
        }
    }

    /** A strictly-newer POM mtime stales the sidecar; an mtime tie is disambiguated by
     *  comparing the sidecar digest against the POM's digest. */
    private fun Path.isFingerprintSidecarStale(fingerprintFile: Path): Boolean {
        // Either file missing counts as stale, which forces the digest to be recomputed.
        if (!Files.isRegularFile(this) || !Files.isRegularFile(fingerprintFile)) return true
        val pomModified = Files.getLastModifiedTime(this)
        val sidecarModified = Files.getLastModifiedTime(fingerprintFile)
        return when {
            pomModified > sidecarModified -> true
            pomModified < sidecarModified -> false
            else -> fingerprintFile.readFingerprintSidecar()?.let { it != Sha256.of(this) } ?: true
        }
    }

    /** A malformed or partial sidecar degrades, never poisons: null forces self-heal. */
    private fun Path.readFingerprintSidecar(): String? {
        if (!Files.isRegularFile(this)) return null
        // Trailing whitespace or a newline is tolerated; any other content gives null and falls
        // back to hashing the POM.
        return Files.readString(this).trim().takeIf(Sha256::isHexDigest)
    }
}
