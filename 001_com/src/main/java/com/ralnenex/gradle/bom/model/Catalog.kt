package com.ralnenex.gradle.bom.model

import com.ralnenex.gradle.bom.internal.catalog.aliasFor

/**
 * A catalog at a known version: either a published version catalog or a BOM that is turned into
 * one.
 */
sealed class Catalog {
    abstract val name: String
    abstract val accessor: String
    abstract val group: String
    abstract val artifact: String
    abstract val version: String

    /**
     * For example, group "com.x", artifact "X_Bom" and version "9.9" give "com.x:X_Bom:9.9".
     */
    fun dependency(): String = "$group:$artifact:$version"
}

data class VersionCatalog(
    override val name: String,
    override val accessor: String,
    override val group: String,
    override val artifact: String,
    override val version: String,
) : Catalog()

/**
 * With the rule shown in the tests, artifact "X_Bom" becomes alias "x-bom", and "foo_bar" and
 * "foo.bar" both become "foo-bar".
 */
data class BillOfMaterials(
    override val name: String,
    override val accessor: String,
    override val group: String,
    override val artifact: String,
    override val version: String,
) : Catalog() {
    /**
     * The BOM itself as a catalog library, aliased by the same rule as its managed dependencies.
     */
    fun toLibrary(): Library = Library(aliasFor(artifact), group, artifact, version)
}
