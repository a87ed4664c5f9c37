// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.provider

/** Holds what was set (a value or a provider), or else its convention. */
open class Property<T : Any> internal constructor(description: String) : Provider<T>(description) {
    private var value: Provider<out T>? = null
    private var conventionValue: T? = null

    /** null discards the value, so the convention applies again. */
    fun set(value: T?) {
        this.value = value?.let { v -> ComputedProvider(description) { v } }
    }

    fun set(provider: Provider<out T>) {
        value = provider
    }

    fun convention(value: T?): Property<T> {
        conventionValue = value
        return this
    }

    override val orNull: T? get() = value.let { if (it != null) it.orNull else conventionValue }
}
