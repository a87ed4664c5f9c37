package com.ralnenex.gradle.bom.internal.model

import java.io.Serializable
import org.gradle.api.logging.LogLevel

/**
 * A post-build message and the level it is logged at; a flow parameter carries it, so it is
 * serializable.
 */
data class Message(
    val level: LogLevel,
    val message: String,
) : Serializable
