/*
 * Holds one script from a response: name, hashcode, content or parts.
 */
package com.dianping.picassocache

class ResourceSpec {
    var name: String? = null
    lateinit var hashcode: String
    var content: String? = null
    var parts: Array<String>? = null
}
