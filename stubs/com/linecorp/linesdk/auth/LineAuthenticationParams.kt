// Stand-in for the LINE SDK's LineAuthenticationParams: what a login asks for.
package com.linecorp.linesdk.auth

import com.linecorp.linesdk.Scope

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var mScopes: List<Scope> = emptyList()

        fun scopes(scopes: List<Scope>) = apply { mScopes = scopes }

        fun build() = LineAuthenticationParams(mScopes)
    }
}
