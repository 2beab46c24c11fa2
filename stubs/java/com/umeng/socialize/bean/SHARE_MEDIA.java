/*
 * Stand-in for umeng's platform names (no registry serves the SDK): the platforms the app
 * configures.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, TWITTER
}
