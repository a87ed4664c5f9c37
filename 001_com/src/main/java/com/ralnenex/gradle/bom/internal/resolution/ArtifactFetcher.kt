package com.ralnenex.gradle.bom.internal.resolution

import java.io.File

/**
 * Fetches the POM of an artifact into a local file; forceUpdate checks the remote copy again.
 */
internal interface ArtifactFetcher {
    /**
     * Callers that leave out forceUpdate pass false.
     */
    fun fetch(artifact: Artifact, forceUpdate: Boolean = false): File
}
