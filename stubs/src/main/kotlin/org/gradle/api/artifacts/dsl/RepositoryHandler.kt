// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.artifacts.dsl

import java.io.File
import org.gradle.api.Action
import org.gradle.api.artifacts.repositories.ArtifactRepository
import org.gradle.api.artifacts.repositories.MavenArtifactRepository

/** Repositories in the order added; unnamed Maven repositories are named maven, maven2, ... */
class RepositoryHandler internal constructor(
    private val baseDir: File,
    private val mavenLocalDir: File,
) : Iterable<ArtifactRepository> {
    private val repositories = mutableListOf<ArtifactRepository>()

    override fun iterator(): Iterator<ArtifactRepository> = repositories.toList().iterator()

    /** The local Maven repository: maven.repo.local, else ~/.m2/repository. */
    fun mavenLocal(): MavenArtifactRepository = add("MavenLocal") { it.setUrl(mavenLocalDir) }

    fun maven(action: Action<in MavenArtifactRepository>): MavenArtifactRepository = add("maven") { action.execute(it) }

    private fun add(defaultName: String, configure: (MavenArtifactRepository) -> Unit): MavenArtifactRepository {
        val name = generateSequence(1) { it + 1 }
            .map { if (it == 1) defaultName else "$defaultName$it" }
            .first { candidate -> repositories.none { it.name == candidate } }
        return MavenArtifactRepository(name, baseDir).also {
            configure(it)
            repositories += it
        }
    }
}
