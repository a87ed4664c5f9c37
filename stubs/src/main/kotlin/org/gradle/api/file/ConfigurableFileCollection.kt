// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.file

import java.io.File
import java.net.URI
import java.nio.file.Path
import org.gradle.api.provider.Provider

/** Files added with from(); resolved when read, relative paths against the base directory. */
class ConfigurableFileCollection internal constructor(private val baseDir: File) {
    private val sources = mutableListOf<Any>()

    /** An array or Iterable argument counts as its elements. */
    fun from(vararg paths: Any): ConfigurableFileCollection {
        sources.addAll(paths)
        return this
    }

    internal val files: Set<File> get() = LinkedHashSet<File>().also { out -> sources.forEach { resolve(it, out) } }

    private fun resolve(source: Any?, out: MutableSet<File>) {
        // Other source types, such as a Callable, throw here, whereas Gradle resolves a Callable
        // to its result.
        when (source) {
            null -> Unit
            is Array<*> -> source.forEach { resolve(it, out) }
            is Iterable<*> -> source.forEach { resolve(it, out) }
            is Provider<*> -> resolve(source.orNull, out)
            is RegularFile -> out.add(source.file)
            is File -> out.add(baseDir.resolve(source).normalize())
            is Path -> out.add(baseDir.resolve(source.toFile()).normalize())
            is URI -> out.add(File(source))
            is CharSequence -> {
                val text = source.toString()
                out.add(if (text.startsWith("file:")) File(URI(text)) else baseDir.resolve(text).normalize())
            }
            else -> throw IllegalArgumentException("Cannot convert $source to a file.")
        }
    }

    override fun toString(): String = files.joinToString(", ") { it.path }
}
