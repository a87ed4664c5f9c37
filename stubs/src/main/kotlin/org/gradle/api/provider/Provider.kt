// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.provider

/** A value that may be missing, computed when it is queried. */
abstract class Provider<T : Any> internal constructor(internal val description: String) {
    abstract val orNull: T?

    fun get(): T = orNull ?: throw IllegalStateException("Cannot query the value of $description because it has no value available.")

    val isPresent: Boolean get() = orNull != null
}

/** A provider computing its value on each query. */
internal class ComputedProvider<T : Any>(description: String, private val compute: () -> T?) : Provider<T>(description) {
    override val orNull: T? get() = compute()
}
