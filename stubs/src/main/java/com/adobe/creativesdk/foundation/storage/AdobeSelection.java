// Stand-in for the Creative SDK's files-browser selection (the SDK is not served): base of what the browser returns.
package com.adobe.creativesdk.foundation.storage;

public class AdobeSelection {
}
