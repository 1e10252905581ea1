/*
 * Runs the settings screen inside MenuActivity and casts the host context to it, so the fragment
 * only works when that activity hosts it. initView(LayoutInflater) inflates the layout, finds each
 * control, and then registers the fragment as the one click listener for all of them. onClick
 * routes each tap by view id. A tap can show a message, open another activity through one shared
 * Intent, open the share panel, or log the user out.
 */
package com.daltedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.daltedor.activity.AboutUsActivity;
import com.daltedor.activity.ChangePasswordActivity;
import com.daltedor.activity.FeedbackActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.R;
import com.daltedor.activity.UserAgreementActivity;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.utils.SharedPreferencesUtils;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; the no-argument initView() needs it set before it calls
     * findViewById.
     */
    private View view;
    private Button mOFF_login;//注销登录
    private TextView mSetting_feedback;//意见反馈
    private TextView mFriend;//告诉朋友
    private TextView mChangePass;//修改密码
    private TextView mAgreement;//用户协议
    private TextView mAbout;//关于我们
    private LinearLayout mEdition;//版本检查
    /**
     * One Intent serves every navigation click. setClass replaces the target each time, so no
     * earlier destination carries over.
     */
    private Intent mIntent = null;

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("设置");
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_setting, null);
        // initView() must run before initListener(). Otherwise the controls are still null when
        // listeners are attached, and the first setOnClickListener throws.
        initView();
        initListener();
        mIntent = new Intent();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ((MenuActivity)context).setHeadRight(null, 0, false);
        mOFF_login = (Button) view.findViewById(R.id.setting_off_login);
        mSetting_feedback = (TextView) view.findViewById(R.id.setting_feedback);
        mFriend = (TextView) view.findViewById(R.id.tell_friend);
        mChangePass = (TextView) view.findViewById(R.id.update_pass);
        mAgreement = (TextView) view
                .findViewById(R.id.fragment_agreement_user);
        mAbout = (TextView) view.findViewById(R.id.fragment_about_us);
        mEdition = (LinearLayout) view.findViewById(R.id.setting_edition);
    }

    /**
     * 监听
     */
    private void initListener() {
        mOFF_login.setOnClickListener(this);
        mSetting_feedback.setOnClickListener(this);
        mFriend.setOnClickListener(this);
        mChangePass.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mEdition.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids that no case matches fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.setting_edition:
                // Shows a fixed text without querying anything.
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
                break;
            case R.id.setting_feedback:
                mIntent.setClass(context, FeedbackActivity.class);
                startActivity(mIntent);
                break;
            case R.id.tell_friend:
                // 分享功能实现
                showShare();
                break;
            case R.id.update_pass:
                //修改密码
                mIntent.setClass(context, ChangePasswordActivity.class);
                startActivity(mIntent);
                break;
            case R.id.fragment_agreement_user:
                mIntent.setClass(context, UserAgreementActivity.class);
                startActivity(mIntent);
                break;
            case R.id.fragment_about_us:
                mIntent.setClass(context, AboutUsActivity.class);
                startActivity(mIntent);
                break;
            // Logout writes login_state as false to persistent storage and clears the in-memory
            // flag in MyApplication. It then turns off back mode on the host and pops the back
            // stack of the object returned by getFragment(), which leaves this screen.
            case R.id.setting_off_login:
                SharedPreferencesUtils.saveBoolean(context, "login_state", false);
                MyApplication.setLogin(false);
                ((MenuActivity) context).setBackMode(false);
                ((MenuActivity) context).getFragment().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        ((MenuActivity)context).setHeadRight(null, 0, false);
        super.onResume();
    }

    /**
     * Initializes ShareSDK on every call, before the OnekeyShare panel is built. The panel gets
     * its title from resources plus a fixed text and link, turns off SSO during authorization, and
     * is shown over the host context.
     */
    private void showShare() {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));
        // 分享文本
        oks.setText("示例机构");
        // 分享链接
        oks.setUrl("http://www.share.example");

        // 启动分享GUI
        oks.show(context);
    }

}
