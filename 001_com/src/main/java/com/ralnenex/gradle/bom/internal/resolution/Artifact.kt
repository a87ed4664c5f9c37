/*
 * Parses colon-separated coordinates into group, artifact and version, and formats them back with
 * an explicit pom type.
 */
package com.ralnenex.gradle.bom.internal.resolution

internal data class Artifact(
    val groupId: String,
    val artifactId: String,
    val version: String,
) {
    /**
     * Always puts pom in the type segment, whatever extension from() was given.
     */
    val pomCoordinates: String
        get() = "$groupId:$artifactId:pom:$version"

    companion object {
        fun from(coordinates: String): Artifact {
            val parts = coordinates.split(":")
            return when (parts.size) {
                3 -> Artifact(
                    groupId = parts[0],
                    artifactId = parts[1],
                    version = parts[2],
                )
                // With four parts the third is skipped, so "g:a:pom:1.0" gives version "1.0"; any
                // other part count throws.
                4 -> Artifact(
                    groupId = parts[0],
                    artifactId = parts[1],
                    version = parts[3], // extension is parts[2]
                )
                else -> throw IllegalArgumentException("$coordinates could not be parsed to an artifact")
            }
        }
    }
}
