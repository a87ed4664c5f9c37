// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.logging

/**
 * Logs to the current run's output. Messages fill {} placeholders from the arguments in order, as
 * slf4j does; a trailing Throwable no placeholder takes is printed with its stack trace.
 */
class Logger internal constructor(private val name: String) {
    fun debug(message: String, vararg objects: Any?) = log(LogLevel.DEBUG, message, *objects)

    fun info(message: String, vararg objects: Any?) = log(LogLevel.INFO, message, *objects)

    fun lifecycle(message: String, vararg objects: Any?) = log(LogLevel.LIFECYCLE, message, *objects)

    fun warn(message: String, vararg objects: Any?) = log(LogLevel.WARN, message, *objects)

    fun error(message: String, vararg objects: Any?) = log(LogLevel.ERROR, message, *objects)

    fun log(level: LogLevel, message: String, vararg objects: Any?) {
        if (!LogOutput.isEnabled(level)) return
        val placeholders = Regex("""(?<!\\)\{}""").findAll(message).count()
        val throwable = (objects.lastOrNull() as? Throwable)?.takeIf { placeholders < objects.size }
        val arguments = if (throwable != null) objects.dropLast(1) else objects.asList()
        LogOutput.print(level, format(message, arguments), throwable)
    }

    private fun format(message: String, arguments: List<Any?>): String {
        val text = StringBuilder()
        var next = 0
        var i = 0
        while (i < message.length) {
            when {
                message.startsWith("\\{}", i) -> { text.append("{}"); i += 3 }
                message.startsWith("{}", i) && next < arguments.size -> { text.append(render(arguments[next++])); i += 2 }
                else -> text.append(message[i++])
            }
        }
        return text.toString()
    }

    private fun render(argument: Any?): String = when (argument) {
        is Array<*> -> argument.contentDeepToString()
        is IntArray -> argument.contentToString()
        is LongArray -> argument.contentToString()
        is ByteArray -> argument.contentToString()
        else -> argument.toString()
    }

    override fun toString(): String = "Logger($name)"
}
