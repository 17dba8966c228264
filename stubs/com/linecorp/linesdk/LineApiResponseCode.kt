// Stand-in for the LINE SDK's LineApiResponseCode.
package com.linecorp.linesdk

/**
 * There are only three codes here, while the SDK also has NETWORK_ERROR, SERVER_ERROR and
 * AUTHENTICATION_AGENT_ERROR.
 */
enum class LineApiResponseCode { SUCCESS, CANCEL, INTERNAL_ERROR }
