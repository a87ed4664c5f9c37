// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.artifacts.repositories

import java.io.File
import java.net.URI
import java.net.URL
import java.nio.file.Path
import org.gradle.api.credentials.PasswordCredentials

/** A Maven repository: a URL (a string with a scheme, or a file path) and optional credentials. */
class MavenArtifactRepository internal constructor(name: String, private val baseDir: File) : ArtifactRepository(name) {
    internal var urlOrNull: URI? = null
        private set

    val url: URI get() = urlOrNull ?: throw IllegalStateException("You must specify a URL for Maven repository '$name'.")

    val credentials: PasswordCredentials = PasswordCredentials()

    fun setUrl(url: Any) {
        urlOrNull = when (url) {
            is URI -> if (url.isAbsolute) url else directoryUri(File(url.path))
            is URL -> url.toURI()
            is File -> directoryUri(url)
            is Path -> directoryUri(url.toFile())
            is CharSequence ->
                if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]+:").containsMatchIn(url)) URI(url.toString()) else directoryUri(File(url.toString()))
            else -> throw IllegalArgumentException("Cannot convert $url to a URI.")
        }
    }

    private fun directoryUri(file: File): URI = baseDir.resolve(file).normalize().toURI().let {
        if (it.path.endsWith("/")) it else URI(it.toString() + "/")
    }
}
