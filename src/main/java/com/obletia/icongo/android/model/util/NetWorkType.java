/*
 * Enumerates the network connection types: Wi-Fi, Ethernet and GPRS.
 */
package com.obletia.icongo.android.model.util;

public enum NetWorkType {
    
    WIFI,
    ETH,
    GPRS;
    
}
