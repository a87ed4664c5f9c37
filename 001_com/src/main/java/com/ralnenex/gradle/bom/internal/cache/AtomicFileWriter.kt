/*
 * Writes a file by filling a temporary sibling and then moving it over the target, atomically
 * where the file system allows it. The String overload encodes the text as UTF-8 and passes it to
 * the byte-array version.
 */
package com.ralnenex.gradle.bom.internal.cache

import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

internal object AtomicFileWriter {
    fun write(target: Path, content: String) {
        write(target, content.toByteArray(Charsets.UTF_8))
    }

    fun write(target: Path, content: ByteArray) {
        require(content.isNotEmpty()) { "File content must not be empty" }

        Files.createDirectories(target.parent)
        // The temporary file sits in the target's own directory, so the move never crosses file
        // systems.
        val temp = Files.createTempFile(target.parent, "${target.fileName}.", ".tmp")

        try {
            Files.write(temp, content)
            try {
                Files.move(
                    temp,
                    target,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Fall back to a plain replace where the file system cannot move atomically.
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move the temp path is gone, so this only removes leftovers from
            // failed writes.
            Files.deleteIfExists(temp)
        }
    }
}
