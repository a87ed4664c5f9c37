/*
 * Two-valued outcome telling whether a catalog came from the cache or was generated.
 */
package com.ralnenex.gradle.bom.internal.application

internal enum class CacheOutcome {
    FROM_CACHE,
    GENERATED,
}
