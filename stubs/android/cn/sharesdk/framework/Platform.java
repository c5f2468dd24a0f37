// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a sharing service this app can't use
// here: the one platform of OnekeyShare's panel, Android's own share sheet.
package cn.sharesdk.framework;

/**
 * This stub has no members, unlike ShareSDK's Platform, which carries the platform's name and its
 * share and authorize calls.
 */
public class Platform {
}
