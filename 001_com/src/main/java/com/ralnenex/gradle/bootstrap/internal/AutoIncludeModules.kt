package com.ralnenex.gradle.bootstrap.internal

import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logging

private val log = Logging.getLogger("AutoIncludeModules")

/**
 * Directories that hold builds or sources of their own, and are never entered.
 */
private val skippedDirectories = setOf("build", "src", "buildSrc", "build-logic")

/**
 * Includes every directory under the root that holds a build file, as the project path of its
 * relative path (services/api becomes :services:api), unless the settings already hold it.
 */
fun autoIncludeModules(settings: Settings) {
    val root = settings.rootDir
    // The root is always entered, whatever its name is. Only hidden or listed directories below it
    // are skipped, so a module's own subdirectories are still searched. invariantSeparatorsPath
    // uses '/' on every OS, so the colon replace works everywhere.
    root.walkTopDown()
        .onEnter { it == root || !(it.name.startsWith(".") || it.name in skippedDirectories) }
        .filter { it != root && it.isDirectory }
        .filter { it.resolve("build.gradle.kts").isFile || it.resolve("build.gradle").isFile }
        .map { ":" + it.relativeTo(root).invariantSeparatorsPath.replace('/', ':') }
        .filter { settings.findProject(it) == null }
        .forEach { path ->
            log.info("Auto-including module $path")
            // The findProject filter above keeps a path that is already included from being added
            // a second time.
            settings.include(path)
        }
}
