// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.kotlin.dsl

import org.gradle.api.provider.Property

/** Sets the property's value (what `property = value` means in Gradle's Kotlin DSL). */
fun <T : Any> Property<T>.assign(value: T?) {
    set(value)
}
