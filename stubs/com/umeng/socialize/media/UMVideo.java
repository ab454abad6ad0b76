/*
 * Stand-in for the share SDK's video content; the app only declares it.
 */
package com.umeng.socialize.media;

public class UMVideo {
}
