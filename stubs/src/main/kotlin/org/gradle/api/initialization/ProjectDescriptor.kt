// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization

/** A project of the build, by path (":" is the root). */
class ProjectDescriptor internal constructor(internal val path: String, val name: String)
