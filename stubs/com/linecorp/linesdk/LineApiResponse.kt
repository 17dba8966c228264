// Stand-in for the LINE SDK's LineApiResponse: the outcome of an API call.
package com.linecorp.linesdk

/**
 * This holds only the code, while the SDK's response also carries response data and error data.
 */
class LineApiResponse(val responseCode: LineApiResponseCode)
