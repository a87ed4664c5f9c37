// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.file

import java.io.File
import org.gradle.api.provider.Property

/** A property holding a RegularFile; relative files resolve against the base directory. */
class RegularFileProperty internal constructor(private val baseDir: File) : Property<RegularFile>("this file property") {
    fun fileValue(file: File?): RegularFileProperty {
        set(file?.let { RegularFile(baseDir.resolve(it).normalize()) })
        return this
    }
}
