/*
 * Declares a screen that takes all of its behaviour from UserGuideActivity unchanged.
 */
package cn.obsavo.main;

import cn.rendanix.framework.Activity.UserGuideActivity;

public class GuidMainActivity  extends UserGuideActivity {
}
