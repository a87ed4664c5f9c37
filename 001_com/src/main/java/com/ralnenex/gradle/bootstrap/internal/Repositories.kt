/*
 * Holds constant repository URLs, both built from one shared base.
 */
package com.ralnenex.gradle.bootstrap.internal

internal object Repositories {

    /**
     * Changing this changes both derived URLs below.
     */
    const val NEXUS_BASE_URL = "https://nexus.company.example/repository"

    const val NEXUS_MIRROR = "$NEXUS_BASE_URL/mirror"

    const val NEXUS_FIGURE = "$NEXUS_BASE_URL/figure"
}
