package com.ralnenex.gradle.bom.internal.resolution

/**
 * The factory sets this key to false on every session it builds.
 */
internal const val AETHER_REMOTE_REPOSITORY_FILTER_PREFIXES =
    "aether.remoteRepositoryFilter.prefixes"
