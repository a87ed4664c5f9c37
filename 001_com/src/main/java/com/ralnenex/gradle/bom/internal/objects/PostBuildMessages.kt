/*
 * Holds two Gradle Property slots for post-build Message values, a summary and a TOML location,
 * created through the injected ObjectFactory.
 */
package com.ralnenex.gradle.bom.internal.objects

import com.ralnenex.gradle.bom.internal.model.Message
import javax.inject.Inject
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property

internal open class PostBuildMessages @Inject constructor(objects: ObjectFactory) {
    val summary: Property<Message> = objects.property(Message::class.java)
    val tomlLocation: Property<Message> = objects.property(Message::class.java)
}
