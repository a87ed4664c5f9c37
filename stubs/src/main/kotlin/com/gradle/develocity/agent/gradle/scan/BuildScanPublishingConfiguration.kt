// Stand-in for Develocity's API (the com.gradle.develocity plugin), written from this project's calls; not Develocity's code.
package com.gradle.develocity.agent.gradle.scan

import org.gradle.api.specs.Spec

/** When a build scan is published (by default always). */
class BuildScanPublishingConfiguration internal constructor() {
    internal var publishWhen: Spec<PublishingContext> = Spec { true }
        private set

    fun onlyIf(spec: Spec<PublishingContext>) {
        publishWhen = spec
    }

    /** What onlyIf is asked about: the finished build. */
    class PublishingContext internal constructor(val buildResult: BuildResult)
}
