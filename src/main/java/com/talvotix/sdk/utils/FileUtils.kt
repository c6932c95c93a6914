/*
 * Joins a segment onto a path with a slash, so "a".appendPath("b") gives "a/b".
 */
package com.talvotix.sdk.utils

internal fun String.appendPath(path: String): String = "$this/$path"
