package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bootstrap.internal.Repositories
import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.artifacts.repositories.MavenArtifactRepository

/**
 * Adds the Nexus repository called [name], at the same base URL as the mirror and figure
 * repositories.
 */
@FigureGradle
fun RepositoryHandler.figureRepository(name: String): MavenArtifactRepository =
    maven {
        // The parameter shadows the repository's own name, so the qualifier is required.
        this.name = name
        // The name is also the last URL segment, so name "releases" gives the base URL followed by
        // "/releases".
        setUrl("${Repositories.NEXUS_BASE_URL}/$name")
    }
