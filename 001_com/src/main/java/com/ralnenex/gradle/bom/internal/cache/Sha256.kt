package com.ralnenex.gradle.bom.internal.cache

import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

/**
 * Lowercase hex SHA-256 digests; text is hashed as UTF-8 and a path by its bytes.
 */
internal object Sha256 {
    private val HEX_DIGEST = Regex("[0-9a-f]{64}")

    fun of(text: String): String = of(text.toByteArray(Charsets.UTF_8))

    fun of(bytes: ByteArray): String = hex(MessageDigest.getInstance("SHA-256").digest(bytes))

    fun of(path: Path): String = of(Files.readAllBytes(path))

    /**
     * "%02x" keeps a leading zero and prints negative bytes unsigned, so every byte gives two
     * characters. For example, 10 gives "0a" and -1 gives "ff".
     */
    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    /**
     * Only exactly 64 lowercase hex characters match. Uppercase, padding or a trailing newline all
     * fail.
     */
    fun isHexDigest(value: String): Boolean = HEX_DIGEST.matches(value)
}
