package com.book.bo.weird.talk.additional.third_auth.tiktok.model

/** The TikTok login choices: browser instead of app authorization, and each scope's state. */
data class MainViewModelViewState(
    val browserAuthEnabled: Boolean,
    val scopeStates: LinkedHashMap<ScopeType, ScopeModel>,
)
