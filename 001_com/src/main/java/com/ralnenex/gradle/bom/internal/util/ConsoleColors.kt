package com.ralnenex.gradle.bom.internal.util

// ANSI SGR codes for the post-build summary; each wraps the text and resets after it.
private fun sgr(code: Int, text: String): String = "\u001B[${code}m$text\u001B[0m"

/**
 * For example, bold("x") is ESC[1m x ESC[0m. The closing reset clears every attribute, so in
 * green(bold("x")) the green ends with the inner text.
 */
fun bold(text: String): String = sgr(1, text)

fun blue(text: String): String = sgr(34, text)

fun green(text: String): String = sgr(32, text)

fun yellow(text: String): String = sgr(33, text)
