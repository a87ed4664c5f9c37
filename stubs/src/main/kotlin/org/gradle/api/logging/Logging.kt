// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.logging

import java.io.PrintStream

/** Hands out loggers. */
object Logging {
    @JvmStatic
    fun getLogger(name: String): Logger = Logger(name)

    @JvmStatic
    fun getLogger(c: Class<*>): Logger = Logger(c.name)
}

/** Where a run's log goes, and from which level on; set by the launcher for the length of a run. */
internal object LogOutput {
    @Volatile
    var out: PrintStream? = null

    @Volatile
    var level: LogLevel = LogLevel.LIFECYCLE

    fun isEnabled(level: LogLevel): Boolean = level >= this.level

    fun print(level: LogLevel, message: String, throwable: Throwable?) {
        if (!isEnabled(level)) return
        val stream = out ?: System.out
        stream.println(message)
        throwable?.printStackTrace(stream)
    }
}
