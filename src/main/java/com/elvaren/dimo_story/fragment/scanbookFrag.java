/*
 * Shows the scan entry screen. onCreateView inflates the layout, binds the views and records this
 * fragment's class name in Constants.CurrentFrag. onStart attaches the touch listener and sets the
 * tablet background. Touches on transparent1 swap scanbackview between pressed and normal
 * drawables, and clicks post IntentEventFrag events on the EventBus, either to go back or to open
 * a decoderFrag. The views are unbound in onDestroyView.
 */
package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;

/**
 * 点击扫一扫跳转界面
 */
public class scanbookFrag extends BaseFragment implements  View.OnTouchListener {
    @Bind(R.id.scanbackview)
    public ImageView scanbackview;
    @Bind(R.id.scanbtnback)
    public Button scanbtnback;
    @Bind(R.id.transparent1)
    public ImageView transparent1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragview = inflater.inflate(R.layout.scanbook, container, false);
        initview(fragview);
        // The bound fields are null until this call, so initview, which runs before it, must not
        // use them.
        ButterKnife.bind(this, fragview);
        Constants.CurrentFrag = getClass().getSimpleName();
        return fragview;
    }

    private void initview(View fragview) {


    }

    @Override
    public void onStart() {
        super.onStart();

        transparent1.setOnTouchListener(this);
        //改变平板的背景
        if (isPad()) {
            // On phones the background stays as the layout defines it until the first touch.
            scanbackview.setBackgroundResource(R.drawable.klts_smipadbj_normal);
        }
    }



    @OnClick(R.id.scanbtnback)
    public void scanbtnback() {
        EventBus.getDefault().post(new IntentEventFrag(1, "return"));
    }

    //点击扫一扫
    @OnClick(R.id.transparent1)
    public void transparent1() {
        /*进行扫描*/
        EventBus.getDefault().post(new IntentEventFrag("scanbookFrag", new decoderFrag()));

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            case R.id.transparent1:
                //改变背景
                if (isPad()) {
                    // Only DOWN and UP change the drawable; other actions such as MOVE leave it as
                    // it is.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        /*点击的状态效果*/

                        scanbackview.setBackgroundResource(R.drawable.klts_smipadbj_pressed);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        /*松开的状态效果*/
                        scanbackview.setBackgroundResource(R.drawable.klts_smipadbj_normal);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        /*点击的状态效果*/

                        scanbackview.setBackgroundResource(R.drawable.klts_smsjbj_pressed);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        /*松开的状态效果*/
                        scanbackview.setBackgroundResource(R.drawable.klts_smsjbj_normal);
                    }
                }


                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and the bound transparent1 click can fire after ACTION_UP.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the three bound fields, so the fragment no longer references the destroyed view
        // hierarchy.
        ButterKnife.unbind(this);
    }
}
