package com.ralnenex.gradle.bom.internal.gradle

import com.ralnenex.gradle.bom.internal.application.BomCatalogInstaller
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the installer and closes its backing resource at most once.
 */
internal class GradleBomCatalogRuntime(
    val installer: BomCatalogInstaller,
    private val closeable: AutoCloseable,
) : AutoCloseable {
    private val closed = AtomicBoolean(false)

    internal val isClosed: Boolean
        get() = closed.get()

    override fun close() {
        // compareAndSet keeps repeated or concurrent close calls from closing the resource twice.
        if (closed.compareAndSet(false, true)) closeable.close()
    }
}
