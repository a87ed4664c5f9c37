package com.ralnenex.gradle.bom.model

/**
 * How much of a BOM import is printed after the build.
 */
enum class SummaryLevel {
    /**
     * The names are public, so renaming one breaks build scripts that pick a level.
     */
    NONE,
    BASIC,
    COLLISIONS,
    VERBOSE,
}
