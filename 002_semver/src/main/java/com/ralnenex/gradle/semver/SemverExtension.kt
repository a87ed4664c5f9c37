/*
 * Holds one Gradle logger for the code in this file.
 */
package com.ralnenex.gradle.semver

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Private top-level val, so only this file sees it, and it is created once.
 */
private val log: Logger = Logging.getLogger("ROOT")
