/*
 * Returns whether the group matches the wildcard pattern, using the Commons IO filename wildcard
 * rules, which are case-sensitive here.
 */
package com.ralnenex.gradle.bom.internal.model

import org.apache.commons.io.FilenameUtils

internal val wildcardMatcher = { 
    group: String, pattern: String -> FilenameUtils.wildcardMatch(group, pattern)
}
