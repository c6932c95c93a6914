package com.talvotix.sdk.model
