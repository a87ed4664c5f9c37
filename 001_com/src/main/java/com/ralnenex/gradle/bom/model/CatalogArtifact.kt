/*
 * Models catalog entries as libraries and plugins, each with an alias, group, version and Maven
 * coordinates; withAlias returns a copy under another alias. A Library writes its own TOML lines:
 * a module with a version reference, a version entry, a comment of its coordinates, or a module
 * with no version.
 */
package com.ralnenex.gradle.bom.model

/**
 * One catalog entry and the TOML lines it is written as.
 */
sealed class CatalogArtifact {
    abstract val alias: String
    abstract val group: String
    abstract val version: String
    abstract val coordinates: String

    abstract fun withAlias(alias: String): CatalogArtifact
}

data class Library(
    override val alias: String,
    override val group: String,
    val artifact: String,
    override val version: String,
) : CatalogArtifact() {
    override val coordinates: String
        get() = "$group:$artifact:$version"

    override fun withAlias(alias: String): Library = copy(alias = alias)

    /**
     * ref defaults to the alias, so the module line and the version entry from asVersionRef can
     * share one key.
     */
    fun withVersionRef(ref: String = alias): String = "$alias = { module = \"$group:$artifact\", version.ref = \"$ref\" }"

    fun asVersionRef(ref: String): String = "$ref = \"$version\""

    fun asComment(): String = "# $coordinates"

    fun withoutVersion(): String = "$alias = { module = \"$group:$artifact\" }"
}

/**
 * A Gradle plugin, known by its marker artifact; the group is the plugin id.
 */
data class Plugin(
    override val alias: String,
    override val group: String,
    override val version: String,
) : CatalogArtifact() {
    /**
     * For group org.foo at version 3 this gives org.foo:org.foo.gradle.plugin:3.
     */
    override val coordinates: String
        get() = "$group:$group.gradle.plugin:$version"

    override fun withAlias(alias: String): Plugin = copy(alias = alias)

    fun withVersionRef(): String = "$alias = { id = \"$group\", version.ref = \"$alias\" }"

    companion object {
        fun fromMarkerArtifact(alias: String, groupId: String, version: String): Plugin = Plugin(alias, groupId, version)
    }
}
