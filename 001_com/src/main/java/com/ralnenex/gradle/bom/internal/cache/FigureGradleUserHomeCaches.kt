/*
 * Relative paths under the Gradle user home for this plugin's caches.
 */
package com.ralnenex.gradle.bom.internal.cache

object FigureGradleUserHomeCaches {
    const val ROOT = "caches/figure-gradle-plugins-1"
    const val POMS = "$ROOT/poms-1"
    const val CATALOGS = "$ROOT/catalogs-1"
}
