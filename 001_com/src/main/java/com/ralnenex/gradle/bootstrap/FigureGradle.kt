package com.ralnenex.gradle.bootstrap

/**
 * Marks the plugin's own Gradle API, which callers use only after opting in.
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class FigureGradle

/**
 * A plain alias, so any String is accepted where an AccessorName is expected.
 */
typealias AccessorName = String
