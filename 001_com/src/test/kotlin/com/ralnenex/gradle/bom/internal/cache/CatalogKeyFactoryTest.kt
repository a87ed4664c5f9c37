/*
 * Checks that CatalogKeyFactory keys tell apart inputs that plain concatenation would merge. It
 * also checks that each input of the fast key changes its fingerprint.
 */
package com.ralnenex.gradle.bom.internal.cache

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class CatalogKeyFactoryTest {
    @Test
    fun renderedKeyPartsAreLengthPrefixed() {
        // Only coordinates and name vary; "ab"+"c" and "a"+"bc" concatenate to the same text.
        fun key(coordinates: String, name: String) = CatalogKeyFactory.rendered(coordinates, name, "1", "fp", "toml").fingerprint
        assertNotEquals(key("ab", "c"), key("a", "bc"))
        // Parts that hold the ':' separator still differ by their length prefix.
        assertNotEquals(key("g:a:1", "x"), key("g:a", "1:x"))
    }

    @Test
    fun everyFastInputChangesTheKey() {
        val base = listOf<String?>("g:a:1", "libs", "1", "b:bom:1", "fp", "id")
        fun fast(p: List<String?>, includeVersions: Boolean = true) =
            CatalogKeyFactory.fast(p[0]!!, p[1]!!, p[2]!!, includeVersions, p[3], p[4]!!, p[5]!!).fingerprint
        fun List<String?>.with(i: Int, value: String?) = toMutableList().also { it[i] = value }

        // A missing BOM and an empty BOM coordinate must not share a key.
        val keys = mutableSetOf(fast(base), fast(base, includeVersions = false), fast(base.with(3, null)), fast(base.with(3, "")))
        base.indices.forEach { keys += fast(base.with(it, base[it] + "x")) }
        // Four base variants plus one per changed input must all be distinct: 4 + 6 = 10 keys.
        assertEquals(4 + base.size, keys.size)
    }
}
