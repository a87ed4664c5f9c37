// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.provider

/** Holds the elements that were set, or else its convention (empty to begin with). */
class ListProperty<T : Any> internal constructor(description: String) : Provider<List<T>>(description) {
    private var elements: List<T>? = null
    private var conventionElements: List<T>? = emptyList()

    fun set(elements: Iterable<T>?) {
        this.elements = elements?.toList()
    }

    fun convention(elements: Iterable<T>?): ListProperty<T> {
        conventionElements = elements?.toList()
        return this
    }

    override val orNull: List<T>? get() = elements ?: conventionElements
}
