// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.specs

/** A predicate over T. */
fun interface Spec<T> {
    fun isSatisfiedBy(element: T): Boolean
}
