/*
 * Ad placement entry; getProviderKey matches provider by prefix and adSize exactly.
 */
package com.calldorado.ad

data class AdProfile(
    val id: String = "",
    
    val provider: String = "",
    
    val adSize: String = "",
    
    val adUnitId: String = "",
    
    val zone: String = ""
)
