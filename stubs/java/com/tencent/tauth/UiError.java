// Stand-in for the Tencent QQ Open SDK class com.tencent.tauth.UiError (no public registry serves the SDK).
package com.tencent.tauth;

public class UiError {
}
