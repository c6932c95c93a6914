package com.talvotix.sdk

/**
 * Settings for initializing the SDK. Only applicationName and defaultConfig are required; the user
 * id and currency settings fall back to null or false.
 */
data class TalvotixConfig(
    /**
     * name of the application.
     */
    val applicationName: String,
    /**
     * default path to resource holding Talvotix’s minimal set of configuration.
     */
    val defaultConfig: String,
    /**
     * (optional) custom id of the user.
     */
    val userId: String? = null,
    /**
     * (optional) whether the SDK should use currency exchange rates automatically. The default value is "false".
     */
    val enableCurrencyExchange: Boolean = false,
    /**
     * (optional) default source currency file: either the name of the currency in ISO 4217 currency code format or path to the resource holding the available currencies and their exchange rates.
     */
    val defaultCurrencyFile: String? = null,
)
