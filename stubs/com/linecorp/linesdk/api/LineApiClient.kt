// Stand-in for the LINE SDK's LineApiClient and LineApiClientBuilder: the signed-in session of a channel.
package com.linecorp.linesdk.api

import android.content.Context
import com.linecorp.linesdk.LineApiResponse
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile

internal object LineSession {
    @Volatile
    var mProfile: LineProfile? = null
}

class LineApiClient internal constructor() {
    /** Ends the session: SUCCESS when one was open. */
    fun logout(): LineApiResponse {
        // No server is called and only the in-memory profile is cleared, whereas the SDK revokes
        // the access token online.
        val had = LineSession.mProfile != null
        LineSession.mProfile = null
        return LineApiResponse(if (had) LineApiResponseCode.SUCCESS else LineApiResponseCode.INTERNAL_ERROR)
    }
}

class LineApiClientBuilder(context: Context, channelId: String) {
    fun build() = LineApiClient()
}
