// Stand-in for the CK channel SDK's InitResult, which cannot be had here.
package com.ck.sdk;

public class InitResult {
}
