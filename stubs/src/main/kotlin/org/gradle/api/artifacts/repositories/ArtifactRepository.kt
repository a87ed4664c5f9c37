// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.artifacts.repositories

/** A repository of artifacts, by name. */
abstract class ArtifactRepository internal constructor(var name: String)
