// Stand-in for Develocity's API (the com.gradle.develocity plugin), written from this project's calls; not Develocity's code.
package com.gradle.develocity.agent.gradle

import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logging

/**
 * The com.gradle.develocity settings plugin: adds the `develocity` extension, and at build end
 * says whether a build scan would be published. Nothing is sent anywhere.
 */
class DevelocityPlugin : Plugin<Settings> {
    override fun apply(target: Settings) {
        val develocity = DevelocityConfiguration()
        target.extensions.add("develocity", develocity)
        target.gradle.buildEndActions += { failures ->
            Logging.getLogger(DevelocityPlugin::class.java).lifecycle(develocity.buildScan.publishDecision(failures))
        }
    }
}
