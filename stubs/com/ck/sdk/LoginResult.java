// Stand-in for the CK channel SDK's LoginResult, which cannot be had here. Sign-in is not rebuilt.
package com.ck.sdk;

public class LoginResult {
}
