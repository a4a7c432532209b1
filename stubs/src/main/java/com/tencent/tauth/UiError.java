/*
 * Stand-in for the QQ SDK's UiError (com.tencent.tauth, not served by a registry): the error a
 * failed QQ request reports.
 */
package com.tencent.tauth;

public class UiError {
}
