// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api

/** Marks generated code (the type-safe plugin accessors). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class Generated
