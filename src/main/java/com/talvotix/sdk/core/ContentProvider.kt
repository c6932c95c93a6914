/*
 * Serves content items from the content map by group and key, optionally narrowed by tags, and
 * picks single items by the "earliest" or "latest" tag.
 */
package com.talvotix.sdk.core

import com.talvotix.sdk.model.ContentGroup
import com.talvotix.sdk.model.ContentItem

internal class ContentProvider {

    var content : Map<String, ContentGroup>? = null

    fun getContentList(groupKey: String, contentKey: String, tags: List<String> = listOf()): List<ContentItem> {
        val rawContent = content?.get(groupKey)?.items?.filter { it.key == contentKey } ?: return listOf()
        // Blank tags are dropped. With none left, all items for the key are returned; otherwise an
        // item must carry every tag.
        val targetTags = tags.filter { it.isNotBlank() }.toSet()
        return if (targetTags.isNotEmpty()) rawContent.filter { it.tags.containsAll(targetTags) } else rawContent
    }

    fun getEarliestContent(groupKey: String, contentKey: String) = getContentItem(groupKey, contentKey, TAG_EARLIEST)

    fun getLatestContent(groupKey: String, contentKey: String) = getContentItem(groupKey, contentKey, TAG_LATEST)

    /**
     * A sole item is returned whatever its tags. With several, the first one carrying the tag is
     * returned, or null if none does.
     */
    private fun getContentItem(groupKey: String, contentKey: String, tag: String) =
        getContentList(groupKey, contentKey).let { rawContent ->
            if (rawContent.size == 1) rawContent.first() else rawContent.firstOrNull { tag in it.tags }
        }

    companion object {
        private const val TAG_LATEST = "latest"
        private const val TAG_EARLIEST = "earliest"

    }

}
