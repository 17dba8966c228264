// Stand-in for the LINE SDK's Scope: a permission asked for at login.
package com.linecorp.linesdk

/**
 * There is only PROFILE here, while the SDK also defines scopes such as OPENID_CONNECT.
 */
enum class Scope(val code: String) { PROFILE("profile") }
