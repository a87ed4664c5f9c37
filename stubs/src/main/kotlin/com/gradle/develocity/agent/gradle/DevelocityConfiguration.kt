// Stand-in for Develocity's API (the com.gradle.develocity plugin), written from this project's calls; not Develocity's code.
package com.gradle.develocity.agent.gradle

import com.gradle.develocity.agent.gradle.scan.BuildScanConfiguration

/** The `develocity` settings extension. */
class DevelocityConfiguration internal constructor() {
    val buildScan: BuildScanConfiguration = BuildScanConfiguration()
}
