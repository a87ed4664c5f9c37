/*
 * Immutable value pairing the BOM coordinates and version with a fingerprint and a POM file path.
 */
package com.ralnenex.gradle.bom.internal.application

import java.nio.file.Path

internal data class BomSource(
    val coordinates: String,
    val version: String,
    val fingerprint: String,
    val pomFile: Path,
)
