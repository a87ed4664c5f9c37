// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.file

import java.io.File

/** A regular file's location. */
class RegularFile internal constructor(internal val file: File) {
    override fun toString(): String = file.path
}
