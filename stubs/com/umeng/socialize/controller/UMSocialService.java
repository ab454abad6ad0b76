/*
 * Stand-in for the share SDK's controller; the app only holds it.
 */
package com.umeng.socialize.controller;

public class UMSocialService {
}
