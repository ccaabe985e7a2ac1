/*
 * Abstract activity base that adds optional open and close transitions, a kill receiver held from
 * onCreate to onDestroy, and shared helpers. Transitions depend on isActiveAnimation and
 * activityAnimation, read once in onCreate and again in finish, so they must be set before those
 * run. Gson, DBHelper and ConfigService are built on first use. The ErrorWindow from initialize
 * and the progress dialog, kept in the support fragment manager under one tag, give subclasses
 * shared error and wait UI.
 */
package com.tellaren.i3cam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.google.gson.Gson;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.support.KillServiceReceiver;
import com.tellaren.i3cam.common.ConfigService;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.ErrorWindow;
import com.tellaren.i3cam.core.ProgressDialogFragment;
import com.tellaren.i3cam.db.DBHelper;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected ListFragment mFrag;
    private TokLog logger = new TokLog(BaseFragmentActivity.class);
    /**
     * Optional custom transition ids; when it is null and animation is on, the built-in start and
     * end animations are used.
     */
    private ActivityAnimation activityAnimation = null;
    private int mTitleRes;
    /**
     * False by default, so no transition is overridden until setActiveAnimation(true) or
     * setActivityAnimation is called.
     */
    private boolean isActiveAnimation;
    private DBHelper dBHelper;
    private Gson gson;

    private ConfigService configService;
    private KillServiceReceiver killReceiver;
    private ErrorWindow errorWindow;

    public BaseFragmentActivity() {
    }

    /**
     * A nonzero titleRes is applied with setTitle in onCreate; 0 keeps the default title.
     */
    public BaseFragmentActivity(int titleRes) {
        this.mTitleRes = titleRes;
    }
   
    public BaseFragmentActivity(int titleRes, boolean isRegistUncaughtExceptionHandler) {
        this.mTitleRes = titleRes;
    }

    public abstract void setDefaultActionBar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three cases: with animation off nothing is overridden; with it on and no
        // ActivityAnimation, start_enter/start_exit is used; otherwise that object's start pair is
        // used. For example, setActivityAnimation(a) called before this onCreate plays a's start
        // pair.
        if (isActiveAnimation) {
            if (activityAnimation == null)
                overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
            else {
                overridePendingTransition(activityAnimation.getStartEnter(), activityAnimation.getStartExit());
            }
        }

        if (mTitleRes != 0) {
            setTitle(mTitleRes);
        }
        // Registered on every create; onDestroy must unregister it, or the receiver leaks with the
        // activity.
        regReceiver();

	}

    /**
     * 定义自定义的ActionBar
     * */
    public void setCustomActionBar(View customActionBarView) {
        // Needs a support action bar; getSupportActionBar returns null when the theme has none,
        // and this first call would then throw. Home, title and logo are switched off so only the
        // given view shows.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setCustomView(customActionBarView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Logs at error level; the new intent is not stored with setIntent, so getIntent still
        // returns the intent that started the activity.
        logger.e("onNewIntent");

    }

    /**
     * Same rule as the other bases: the ErrorWindow is attached only when rootPanel is a
     * RelativeLayout or LinearLayout.
     */
    public void initialize(View rootView) {
		errorWindow = new ErrorWindow(this);
		if(rootView.findViewById(R.id.rootPanel) instanceof RelativeLayout){
			((RelativeLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}else if(rootView.findViewById(R.id.rootPanel) instanceof LinearLayout){
			((LinearLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}
	}

    /**
     * Passes the activity itself, whereas BaseFragment passes the application context.
     */
    public DBHelper getDBHelper() {
        if (dBHelper == null)
            dBHelper = new DBHelper(getActivity());

        return dBHelper;
    }

    public Gson getGson() {
        if (gson == null)
            gson = new Gson();

        return gson;
    }

    public ConfigService getConfigService() {
        if (configService == null)
            configService = new ConfigService(getActivity());

        return configService;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Undoes the registration from onCreate before the activity is torn down.
        unregisterReceiver(killReceiver);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void regReceiver() {
        killReceiver = new KillServiceReceiver(this);

        IntentFilter killServiceFilter = new IntentFilter();
        killServiceFilter.addAction("ACTION_KILL_PROCRESS");
        registerReceiver(killReceiver, killServiceFilter);
    }
    
    public void showErrorWindow(int message, View.OnClickListener listener) {
        String errorMessage = getResources().getString(message);
        showErrorWindow(errorMessage, listener);
    }

    /**
     * Does nothing before initialize has run, because errorWindow is null until then.
     */
    public void showErrorWindow(String message, View.OnClickListener listener) {
        if (errorWindow != null) {
            errorWindow.setClickListener(listener);
            errorWindow.show(message);
        }
    }

    /**
     * Has no null check, so initialize must have run first.
     */
    public void hideErrorWindow() {
       errorWindow.dismiss();
    }


    @Override
    public void finish() {
        super.finish();

        // Mirrors onCreate using the stop pair: end_enter/end_exit when no ActivityAnimation is
        // set, otherwise its stop ids; this runs after super.finish.
        if (isActiveAnimation) {
            if (activityAnimation == null)
                getActivity().overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
            else
                getActivity()
                        .overridePendingTransition(activityAnimation.getStopEnter(), activityAnimation.getStopExit());
        }
    }

    public boolean isActiveAnimation() {
        return isActiveAnimation;
    }

    public void setActiveAnimation(boolean isActiveAnimation) {
        this.isActiveAnimation = isActiveAnimation;
    }

    /**
     * Setting an animation also turns animation on; for the opening transition, call it before
     * this onCreate runs, because onCreate reads the field only once.
     */
    public void setActivityAnimation(ActivityAnimation activityAnimation) {
        this.activityAnimation = activityAnimation;
        isActiveAnimation = true;
    }

    /**
     * Uses the support fragment manager, which is separate from any BaseFragment child manager, so
     * the activity and a fragment can each show one dialog under the same tag.
     */
    public void showProgressDialog(int message) {
		FragmentManager fm = getSupportFragmentManager();
		ProgressDialogFragment frag = (ProgressDialogFragment) fm
				.findFragmentByTag(ProgressDialogFragment.DIALOG_TAG);
		// A dialog already under the tag is kept, so one dismiss closes it; showNow adds it at once, so
		// the next call finds it.
		if (frag == null) {
			frag = ProgressDialogFragment.create(message);
			frag.setCancelable(false);
			frag.showNow(fm, ProgressDialogFragment.DIALOG_TAG);
		}
	}

	public void dismissProgressDialog() {
		FragmentManager fm = getSupportFragmentManager();
		ProgressDialogFragment frag = (ProgressDialogFragment) fm
				.findFragmentByTag(ProgressDialogFragment.DIALOG_TAG);
		// Does nothing when no dialog is registered under the tag.
		if (frag != null)
			frag.getDialog().dismiss();
	}

    /**
     * Returns this activity, so getActivity() calls in this class, such as in finish, act on the
     * same instance.
     */
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

}
