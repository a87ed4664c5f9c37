// Stand-in for Develocity's API (the com.gradle.develocity plugin), written from this project's calls; not Develocity's code.
package com.gradle.develocity.agent.gradle.scan

import org.gradle.api.provider.Property

/** Build scan settings: terms of use and when to publish. */
class BuildScanConfiguration internal constructor() {
    val termsOfUseUrl: Property<String> = Property("property 'termsOfUseUrl'")
    val termsOfUseAgree: Property<String> = Property("property 'termsOfUseAgree'")
    val publishing: BuildScanPublishingConfiguration = BuildScanPublishingConfiguration()

    /** Publishes when publishing.onlyIf holds for the build's failures and the terms of use were agreed ("yes"). */
    internal fun publishDecision(failures: List<Throwable>): String {
        val wanted = publishing.publishWhen.isSatisfiedBy(BuildScanPublishingConfiguration.PublishingContext(BuildResult(failures)))
        return when {
            !wanted -> "Build scan not published"
            termsOfUseAgree.orNull != "yes" -> "Build scan not published: terms of use not agreed"
            else -> "Build scan would be published"
        }
    }
}
