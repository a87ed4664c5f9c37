/*
 * Marks which catalog table an alias collision belongs to.
 */
package com.ralnenex.gradle.bom.internal.catalog

internal enum class CatalogSection {
    LIBRARIES,
    PLUGINS,
}
