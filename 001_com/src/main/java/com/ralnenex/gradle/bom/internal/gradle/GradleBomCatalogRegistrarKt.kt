@file:JvmName("GradleBomCatalogRegistrarKt")

package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.model.SummaryLevel
import org.gradle.api.logging.LogLevel

// Summary levels that show output are logged at LIFECYCLE; all others at INFO.
internal fun SummaryLevel.logLevel(): LogLevel =
    if (this in listOf(SummaryLevel.BASIC, SummaryLevel.COLLISIONS, SummaryLevel.VERBOSE)) {
        // BASIC, COLLISIONS and VERBOSE use LIFECYCLE so the summary shows in the default console
        // output.
        LogLevel.LIFECYCLE
    } else {
        LogLevel.INFO
    }
