// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.tasks

/** Marks a property getter as an input value. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FIELD)
annotation class Input
