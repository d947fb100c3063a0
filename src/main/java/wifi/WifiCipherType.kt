package wifi

/**
 * Security of a scanned network, as WifiTools.getCipherType reads it from the capabilities text.
 */
enum class WifiCipherType {
    WIFI_CIPHER_NO_PASS,
    WIFI_CIPHER_WEP,
    WIFI_CIPHER_WPA,
}
