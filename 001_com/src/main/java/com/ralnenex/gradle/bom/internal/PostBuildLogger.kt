/*
 * Logs the post-build summary and TOML location from a Gradle flow action.
 * registerPostBuildMessages registers the action to run when the build finishes and copies the
 * summary level and both messages into its parameters. execute reads them back and logs each
 * message that is present at its own level.
 */
package com.ralnenex.gradle.bom.internal

import com.ralnenex.gradle.bom.internal.extension.flowScope
import com.ralnenex.gradle.bom.internal.model.Message
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.model.SummaryLevel
import org.gradle.api.flow.FlowAction
import org.gradle.api.flow.FlowParameters
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.LogLevel
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input

abstract class PostBuildLogger : FlowAction<PostBuildLogger.Parameters> {

    private val log: Logger = Logging.getLogger(PostBuildLogger::class.java)

    interface Parameters : FlowParameters {
        @get:Input
        val summaryLevel: Property<SummaryLevel>

        @get:Input
        val summary: Property<Message>

        @get:Input
        val tomlLocation: Property<Message>
    }

    override fun execute(parameters: Parameters) {
        // get() throws if the level is unset; registerPostBuildMessages always sets it.
        val summaryLevel = parameters.summaryLevel.get()
        // orNull lets an unset message be skipped instead of failing the action.
        val summary = parameters.summary.orNull
        val tomlLocation = parameters.tomlLocation.orNull

        // The blank separator goes to LIFECYCLE unless the level is NONE, where it drops to INFO
        // and shows only with --info or lower; the messages keep their own levels either way.
        if (summaryLevel != SummaryLevel.NONE) {
            log.log(LogLevel.LIFECYCLE, "")
        } else {
            log.log(LogLevel.INFO, "")
        }

        summary?.let { log.log(it.level, it.message) }
        tomlLocation?.let { log.log(it.level, it.message) }
    }
}

internal fun Settings.registerPostBuildMessages(
    summaryLevel: SummaryLevel,
    postBuildMessages: PostBuildMessages,
) {
    flowScope.always(PostBuildLogger::class.java) {
        parameters.summaryLevel.set(summaryLevel)
        parameters.summary.set(postBuildMessages.summary)
        parameters.tomlLocation.set(postBuildMessages.tomlLocation)
    }
}
