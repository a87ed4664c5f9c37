// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.plugins

import org.gradle.api.Action

/** Objects added to Settings by name. */
class ExtensionContainer internal constructor() {
    private val extensions = LinkedHashMap<String, Any>()

    fun <T : Any> add(name: String, extension: T) {
        require(name !in extensions) { "Cannot add extension with name '$name', as there is an extension already registered with that name." }
        extensions[name] = extension
    }

    fun findByName(name: String): Any? = extensions[name]

    fun <T> configure(name: String, action: Action<in T>) {
        val extension = extensions[name]
            ?: throw IllegalArgumentException("Extension with name '$name' does not exist. Currently registered extension names: ${extensions.keys}")
        @Suppress("UNCHECKED_CAST")
        action.execute(extension as T)
    }
}
