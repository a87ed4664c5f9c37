// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api

/** A plugin applied to a target (here: Settings) by id or class. */
interface Plugin<T> {
    fun apply(target: T)
}
