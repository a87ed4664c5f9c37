/*
 * Extension helpers that fetch Gradle services from Settings, so settings code can build file
 * collections and reach the flow scope and object factory.
 */
package com.ralnenex.gradle.bom.internal.extension

import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.flow.FlowScope
import org.gradle.api.initialization.Settings
import org.gradle.api.model.ObjectFactory
import org.gradle.kotlin.dsl.support.serviceOf

/**
 * Passes the vararg array itself to from(), which accepts nested arrays, so each path ends up in
 * one collection.
 */
fun Settings.files(vararg paths: Any): ConfigurableFileCollection =
    gradle.serviceOf<ObjectFactory>().fileCollection().from(paths)

val Settings.flowScope: FlowScope
    get() = gradle.serviceOf()

val Settings.objectFactory: ObjectFactory
    get() = gradle.serviceOf()
