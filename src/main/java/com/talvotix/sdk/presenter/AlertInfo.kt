package com.talvotix.sdk.presenter

//Class for store alerts data
internal data class AlertInfo (
    val title : String?,
    val message : String,
    val closeBtn : String,
    val actionBtn : String? = null
)
