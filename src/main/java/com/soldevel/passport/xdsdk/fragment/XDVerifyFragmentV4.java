package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;

/**
 * V4 验证码页面
 */
public class XDVerifyFragmentV4 extends Fragment {
}
