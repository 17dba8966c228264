// Stand-in for the LINE SDK's LineLoginResult.
package com.linecorp.linesdk.auth

import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile

/**
 * The SDK's result also carries the credential, the ID token and the error data.
 */
class LineLoginResult(val responseCode: LineApiResponseCode, val lineProfile: LineProfile?)
