/*
 * A plain holder that the server list fills; event or token may be null.
 */
package com.book.bo.weird.talk.additional.analytics

/**
 * One entry of /adjustEvents: the attribution token the server gives for an event name.
 */
class AdjustTokenBean {
    var event: String? = null
    var token: String? = null
}
