// Stand-in for the Creative SDK's identity service (the SDK is not served): the signed-in local user's id and a token derived from it.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The token is "local." plus the hex SHA-256 of "local-client:" and the Adobe ID. It is fixed for
 * each user and null when no one is signed in.
 */
public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService INSTANCE = new AdobeAuthIdentityManagementService();
    private static final String CLIENT_ID = "local-client";

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return INSTANCE;
    }

    public String getAdobeID() {
        AdobeAuthUserProfile profile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
        return profile == null ? null : profile.getAdobeID();
    }

    public String getAccessToken() {
        String id = getAdobeID();
        if (id == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder("local.");
            for (byte b : MessageDigest.getInstance("SHA-256").digest((CLIENT_ID + ":" + id).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getClientID() {
        return CLIENT_ID;
    }
}
