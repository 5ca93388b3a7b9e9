// Stand-in for the Creative SDK's log levels (the SDK is not served).
package com.adobe.creativesdk.foundation.internal.utils.logging;

public enum Level {
    DEBUG, INFO, WARN, ERROR
}
