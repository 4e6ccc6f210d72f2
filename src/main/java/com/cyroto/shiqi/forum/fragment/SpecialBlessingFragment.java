/*
 * Shows one blessing entry, read from the "jiaChiEntity" argument: the poster's name, the message,
 * a count, an image and two status icons. In onCreate the presenter stores the entity in its
 * model. Once onCreateView has bound the views, the presenter pushes the data back through
 * setData. Taps on the icon or the count go to handleJiaChiClick, and taps on the content also ask
 * a parent ForumIndexFragment to show the blessing fragment. The authentication popup dims the
 * activity window while it is open, and a dismiss listener restores full opacity.
 */
package com.cyroto.shiqi.forum.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.presenter.SpecialBlessingPresenter;
import com.cyroto.shiqi.forum.view.ISpecialBlessingView;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;

/**
 * 这是处于嘉赐墙的跟身的Fragment，用于管理嘉赐墙上面的display
 */
public class SpecialBlessingFragment extends Fragment implements View.OnClickListener, ISpecialBlessingView {
    private SpecialBlessingPresenter specialBlessingPresenter;
    private TextView userName;
    private TextView content;
    private TextView count;
    private ImageView master;
    private ImageView jiaChiIcon;
    private ImageView jiaChiImage;
    private TextView goodText;
    private LinearLayout layoutContent;
    /**
     * Holds the current authentication popup; each getPopWindow call replaces it.
     */
    private PopupWindow popupWindow;

    /**
     * Contract for a host that can switch to the blessing fragment.
     */
    public interface HandleSpecialFragmentClick {
        void showBlessingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the arguments are read, because the entity is stored
        // through it.
        specialBlessingPresenter = new SpecialBlessingPresenter(this);
        specialBlessingPresenter.init();
        // With no arguments, no entity is handed to the presenter, but onCreateView still calls
        // setDataToView.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            specialBlessingPresenter.setJiaChiEntityToModel((JiaChiEntity) bundle.getSerializable("jiaChiEntity"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_blessing_fragment, container, false);
        initView(view);
        // The views must be bound first, because the presenter writes into them.
        specialBlessingPresenter.setDataToView();
        return view;
    }

    private void initView(View view) {
        userName = (TextView) view.findViewById(R.id.user_name);
        content = (TextView) view.findViewById(R.id.message_text);
        count = (TextView) view.findViewById(R.id.scan_num);
        master = (ImageView) view.findViewById(R.id.master);
        jiaChiIcon = (ImageView) view.findViewById(R.id.jiachi_icon);
        jiaChiImage = (ImageView) view.findViewById(R.id.jia_chi_img);
        goodText = (TextView) view.findViewById(R.id.good_num);
        layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
        jiaChiIcon.setOnClickListener(this);
        count.setOnClickListener(this);
        layoutContent.setOnClickListener(this);
    }

    @Override
    public void setData(JiaChiEntity jiaChiEntity) {
        userName.setText(jiaChiEntity.getPublishByUserName());
        content.setText(jiaChiEntity.getMessage());
        // Counts longer than four characters are cut, so 123456 shows "1234..." and 9999 shows in
        // full.
        if (String.valueOf(jiaChiEntity.getCount()).length() > 4) {
            count.setText(String.valueOf(String.valueOf(jiaChiEntity.getCount()).substring(0, 4) + "..."));
        } else {
            count.setText(String.valueOf(jiaChiEntity.getCount()));
        }
        // How the image is shown is left to the presenter, which can use the image accessors
        // below.
        specialBlessingPresenter.showJiaChiImage(jiaChiEntity.getImages());
        // The pressed icon marks entries the current user has already blessed.
        if (jiaChiEntity.isBlessedByUser()) {
            jiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
        } else {
            jiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
        }
        // A stat of 0 shows the blessing icon and count. Any other value hides them with
        // INVISIBLE, which keeps their layout space.
        if (jiaChiEntity.getStat() == 0) {
            jiaChiIcon.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
        } else {
            jiaChiIcon.setVisibility(View.INVISIBLE);
            count.setVisibility(View.INVISIBLE);
        }
        if (jiaChiEntity.isBlessedByOfficial()) {
            master.setImageResource(R.drawable.master_pre);
        } else {
            master.setImageResource(R.drawable.master_nor);
        }
    }

    @Override
    public Resources getResource() {
        return getResources();
    }

    @Override
    public void setJiaChiBitmap(Bitmap bitmap) {
        jiaChiImage.setImageBitmap(bitmap);
    }

    @Override
    public ImageView getJiaChiImageView() {
        return jiaChiImage;
    }

    @Override
    public int getDefaultImageId() {
        return R.drawable.bitmap_default_icon;
    }

    @Override
    public void showAnimator() {
        // The text becomes visible before the animation and is set to GONE when it ends. With no
        // activity attached, it stays visible and does not animate.
        goodText.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.blessed_animation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    goodText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            goodText.startAnimation(animationSet);
        }
    }

    @Override
    public void doAuthentication() {
        // getPopWindow already shows the popup and dims the window. The listener added here puts
        // alpha back to 1 when the popup closes.
        popupWindow = getPopWindow();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
                wmlp.alpha = 1f;
                getActivity().getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void setJiaChiDrawable(Drawable defaultDrawable) {
        jiaChiImage.setImageDrawable(defaultDrawable);
    }


    public PopupWindow getPopWindow() {
        // A popup that is already showing is dismissed before a new one takes its place.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Inflated with a null root, so no parent layout params are applied to the popup content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.authentication_pop_layout, null);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                intent.putExtra("isNeeded", true);
                startActivity(intent);
                // Dismissing fires the listener from doAuthentication, which restores the window
                // opacity.
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The width and height come from dimension resources, truncated to whole pixels.
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w),
                (int) getResources().getDimension(R.dimen.twenty_five_h));
        // Focusable, so the popup takes key input and the back key closes it.
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 0.6 alpha while the popup is open.
        wmlp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(wmlp);
        // A non-null background lets outside touches close the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(layoutContent, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and the count share the same handler.
            case R.id.jiachi_icon:
                specialBlessingPresenter.handleJiaChiClick();
                break;
            case R.id.scan_num:
                specialBlessingPresenter.handleJiaChiClick();
                break;
            case R.id.layout_content:
                // The presenter handles the tap first. The parent is switched only when it is a
                // ForumIndexFragment; otherwise only the presenter reacts.
                specialBlessingPresenter.handleLayoutContentClick();
                if (getParentFragment() instanceof ForumIndexFragment) {
                    ((ForumIndexFragment) getParentFragment()).showBlessingFragment();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reLogin() {
        // Opens the login screen with no extras.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
