/*
 * Holds a user id and whether that user counts as new.
 */
package com.talvotix.sdk.model.config

class User(val id: String, val isNewUser: Boolean)
