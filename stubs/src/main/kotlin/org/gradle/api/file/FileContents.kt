// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.file

import java.io.File
import org.gradle.api.provider.ComputedProvider
import org.gradle.api.provider.Provider

/** The contents of a file, read when queried; missing when the file does not exist. */
class FileContents internal constructor(private val file: File) {
    val asBytes: Provider<ByteArray>
        get() = ComputedProvider("the contents of $file") { file.takeIf { it.isFile }?.readBytes() }
}
