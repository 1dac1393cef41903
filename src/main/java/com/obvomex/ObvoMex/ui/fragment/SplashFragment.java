package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.SplashOverlayPagerAdapterBG;
import com.obvomex.ObvoMex.ui.adapter.SplashOverlayPagerAdapterFG;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustomDuration;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SplashFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String EXTRA_SHOW_ACTIONS = "splashFragmentShowActions";
    private static final int NO_OF_PAGES_IN_OVERLAY = 5;
    private static final long SCROLL_PAGE_LAG = 3000;
    private ScrollPageRunnable mScrollPageRunnable;
    private boolean isScrollCallbackAdded;
    private SplashListener splashListener;
    private TextView btnLogin;
    private TextView btnRegister;
    private LinearLayout splashActionsLayout;
    private TextView tvGuestSignIn;
    private ImageView ivObvoMexOnboardingIcon;
    private ImageView imgSplash;
    private View guestSignInLayout;
    private boolean guestSignIn;

    private ViewPager viewPagerSplashOverlayBG;
    private ViewPager viewPagerSplashOverlayFG;

    private CirclePageIndicator circlePageIndicator;
    private RelativeLayout splashOverlayDummyMobileContainer;
    private RelativeLayout splashLayoutMainContainer;

    private int currentPageNoInOverlay = 0;
    private ImageView splashGradient;

    private ImageView ivClose;

    private Handler scrollPageHandler;

    public SplashFragment() {

        scrollPageHandler = new Handler();
        mScrollPageRunnable = new ScrollPageRunnable();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        currentPageNoInOverlay = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof SplashListener) {
            splashListener = (SplashListener) getActivity();
        } else if (getParentFragment() instanceof SplashListener) {
            splashListener = (SplashListener) getParentFragment();
        } else {
            splashListener = SplashListener.NULL;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        splashListener = SplashListener.NULL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            guestSignIn = getArguments().getBoolean("SplashContainerFragmentGuestSignIn", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_new, container, false);

        try {
            view.findViewById(R.id.login_btn_layout).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getLogin_button_color()));
        } catch (Exception e) {
            view.findViewById(R.id.login_btn_layout).setBackgroundColor(Color.parseColor("#8FD136"));
        }

        try {
            view.findViewById(R.id.register_btn_layout).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getReg_button_color()));
        } catch (Exception e) {
            view.findViewById(R.id.register_btn_layout).setBackgroundColor(Color.parseColor("#0097EE"));
        }
        btnLogin = (TextView) view.findViewById(R.id.btnLogin);
        btnRegister = (TextView) view.findViewById(R.id.btnRegister);
        splashActionsLayout = (LinearLayout) view.findViewById(R.id.splashActionsLayout);
        tvGuestSignIn = (TextView) view.findViewById(R.id.tvGuestSignIn);
        imgSplash = (ImageView) view.findViewById(R.id.imgSplash);
        guestSignInLayout = view.findViewById(R.id.guestSignInLayout);

        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivObvoMexOnboardingIcon = (ImageView) view.findViewById(R.id.ivObvoMexOnboardingIcon);
        viewPagerSplashOverlayFG = (ViewPager) view.findViewById(R.id.viewPagerSplashOverlayFG);
        viewPagerSplashOverlayBG = (ViewPager) view.findViewById(R.id.viewPagerSplashOverlayBG);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.circleIndicator);
        splashOverlayDummyMobileContainer = (RelativeLayout) view.findViewById(R.id.splashOverlayDummyMobileContainer);
        splashLayoutMainContainer = (RelativeLayout) view.findViewById(R.id.splashLayoutMainContainer);

        splashGradient = (ImageView)view.findViewById(R.id.splashGradient);

        viewPagerSplashOverlayFG.setAdapter(new SplashOverlayPagerAdapterFG(getContext()));
        viewPagerSplashOverlayBG.setAdapter(new SplashOverlayPagerAdapterBG(getContext()));

        circlePageIndicator.setViewPager(viewPagerSplashOverlayFG);

        viewPagerSplashOverlayFG.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPagerSplashOverlayBG.dispatchTouchEvent(event);

                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        if(isScrollCallbackAdded)
                            removeScrollPageCallback();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                        if(!isScrollCallbackAdded)
                            addScrollPageCallback();

                }

                return false;
            }
        });


        viewPagerSplashOverlayFG.addOnPageChangeListener(this);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvGuestSignIn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivObvoMexOnboardingIcon.setOnClickListener(this);


        if (guestSignIn) {
            guestSignInLayout.setVisibility(View.GONE);
            imgSplash.setVisibility(View.GONE);
            viewPagerSplashOverlayFG.setVisibility(View.VISIBLE);
            viewPagerSplashOverlayBG.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            splashOverlayDummyMobileContainer.setVisibility(View.VISIBLE);

            splashGradient.setVisibility(View.GONE);

            viewPagerSplashOverlayFG.setOffscreenPageLimit(NO_OF_PAGES_IN_OVERLAY);
            viewPagerSplashOverlayBG.setOffscreenPageLimit(NO_OF_PAGES_IN_OVERLAY);
            ((ViewPagerCustomDuration) viewPagerSplashOverlayFG).setScrollDuration(600);
            ((ViewPagerCustomDuration) viewPagerSplashOverlayBG).setScrollDuration(600);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashActionsLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            splashActionsLayout.setLayoutParams(params);

            if(!isScrollCallbackAdded)
                addScrollPageCallback();
        } else {
            guestSignInLayout.setVisibility(View.VISIBLE);
            imgSplash.setVisibility(View.VISIBLE);
            viewPagerSplashOverlayFG.setVisibility(View.GONE);
            viewPagerSplashOverlayBG.setVisibility(View.GONE);
            ivClose.setVisibility(View.GONE);
            splashOverlayDummyMobileContainer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                getBaseActivity().finish();
                break;
            case R.id.ivObvoMexOnboardingIcon:
                new DialogActivity.Builder(getActivity())
                        .dimBackground(false)
                        .enableCloseButton(false)
                        .fragmentClass(ObvoMexBuildInfoFragment.class)
                        .transparentBackground(true)
                        .show();
                break;
            case R.id.tvGuestSignIn:
                signInGuestUser();
                break;
            case R.id.btnRegister:
                splashListener.onRegisterRequested();
                break;
            case R.id.btnLogin:
                splashListener.onLoginRequested();
                break;
        }
    }

    private void signInGuestUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        RequestBuilder.UserBuilder reqstBuilder = RequestBuilder.getUserBuilder();
        String username = UserManager.generateGuestUsername();
        reqstBuilder.setUsername(username);
        reqstBuilder.setPassword(new BigInteger(120, new SecureRandom()).toString(32));
        reqstBuilder.setEmail(username + "@test.com");
        reqstBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
        reqstBuilder.setDeviceType("android");
        if (AppDelegate.getInstance().isGCMEnabled()) {
            reqstBuilder.setNotificationToken(GCMUtils.getRegistrationId(AppDelegate.getInstance().getContext()));
        }
        RestContext.registerUserAsync(reqstBuilder.build(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (isAlive()) {
                    dismissProgressDialog();
                    if (!result.isSuccess()) {
                        getBaseActivity().showResponseError(result);
                    } else {
                        MainUser mainUser = (MainUser) result;
                        splashListener.onGuestSignIn(mainUser);
                    }
                }
            }
        });
    }

    public void addScrollPageCallback(){
        if(scrollPageHandler != null && mScrollPageRunnable != null) {
            isScrollCallbackAdded = true;
            scrollPageHandler.postDelayed(mScrollPageRunnable, SCROLL_PAGE_LAG);
        }

    }

    public void removeScrollPageCallback(){
        if(scrollPageHandler != null && mScrollPageRunnable != null) {
            isScrollCallbackAdded = false;
            scrollPageHandler.removeCallbacks(mScrollPageRunnable);
        }

    }

    public int getNextPageNo(){

        currentPageNoInOverlay++;
        currentPageNoInOverlay %= NO_OF_PAGES_IN_OVERLAY;
        return currentPageNoInOverlay;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isScrollCallbackAdded)
            removeScrollPageCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isScrollCallbackAdded)
            addScrollPageCallback();
    }

    public interface SplashListener {
        SplashListener NULL = new SplashListener() {
            @Override
            public void onLoginRequested() {
            }

            @Override
            public void onRegisterRequested() {
            }

            @Override
            public void onFacebookConnectRequested() {

            }

            @Override
            public void onGuestSignIn(MainUser guestUser) {

            }
        };

        void onLoginRequested();

        void onRegisterRequested();

        void onFacebookConnectRequested();

        void onGuestSignIn(MainUser guestUser);
    }


    public class ScrollPageRunnable implements Runnable{

        @Override
        public void run() {


            int pageToBeDisppayed = getNextPageNo();
            viewPagerSplashOverlayFG.setCurrentItem(pageToBeDisppayed, true);
            viewPagerSplashOverlayBG.setCurrentItem(pageToBeDisppayed, true);
            scrollPageHandler.postDelayed(mScrollPageRunnable, SCROLL_PAGE_LAG);
        }
    }

}
