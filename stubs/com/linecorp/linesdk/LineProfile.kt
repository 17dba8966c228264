// Stand-in for the LINE SDK's LineProfile: the signed-in account.
package com.linecorp.linesdk

/**
 * The SDK's profile also holds a picture URL and a status message.
 */
class LineProfile(val userId: String, val displayName: String)
