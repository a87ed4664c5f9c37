/*
 * Returns a new Jackson TomlMapper on each call.
 */
package com.ralnenex.gradle.bom.internal.resolution

import tools.jackson.dataformat.toml.TomlMapper

fun getTomlMapper(): TomlMapper = TomlMapper()
