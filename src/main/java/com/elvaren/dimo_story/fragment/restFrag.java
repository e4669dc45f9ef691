/*
 * Shows a timed rest screen that can be left only by solving an arithmetic question or by waiting
 * out the countdown. initview sets the background, builds a random sum or difference with
 * getrandom_xy, and starts a one-second fixed-rate task whose messages the main-thread handler
 * uses to count down from 61. The final tick, or a correct answer, posts IntentEventFrag(1,
 * "return"). Back-key events arriving through EventBus only show a toast, and onResume broadcasts
 * playstatus false.
 */
package com.elvaren.dimo_story.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.NetTool;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.ui.ViewInject;

public class restFrag extends BaseFragment implements View.OnClickListener
{
    private String Tag = "kestrel";
    private int x;
    private int y;
    /**
     * Expected answer set by getrandom_xy; onClick compares it with the input as a decimal string.
     */
    private int result;
    private EditText input;
    private String operator = "+";
    private TextView countdown;
    /**
     * Starts at 61 because the first tick runs at once and decrements before display, so the
     * screen shows 60 first and reaches 0 about 60 seconds later.
     */
    private int countdowntime = 61;
    /**
     * Runs the tick task; onDestroy shuts it down, which by default also stops the fixed-rate
     * task.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragview = inflater.inflate(R.layout.activity_dsrest, container, false);
        initview(fragview);
        // Registered once the views exist so onEventMainThread can react to posted events;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        return fragview;

    }

    private void initview(View fragview)
    {
        RelativeLayout rl = (RelativeLayout) fragview.findViewById(R.id.restbackground);
        // Uses the tablet background when NetTool reports a pad and the phone background
        // otherwise.
        if (NetTool.getInstance().isPad())
        {
            rl.setBackgroundResource(R.drawable.klts_xxjm_bg);
        } else
        {
            rl.setBackgroundResource(R.drawable.klts_xxjm_bg_phone);

        }

        Constants.CurrentFrag = this.getClass().getSimpleName();
        TextView mathquestion = (TextView) fragview.findViewById(R.id.mathquestion);

        mathquestion.setTextSize(getResources().getDimension(
                R.dimen.txt_size_10));
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "hyxiuying.TTF");
        mathquestion.setTypeface(face);
        mathquestion.getPaint().setFakeBoldText(true);
        // Must run before the question text is set, because it fills x, y and operator.
        getrandom_xy();
        mathquestion.setText(x + " " + operator + " " + y + " = ");

        Button ok = (Button) fragview.findViewById(R.id.mathok);
        ok.setOnClickListener(this);
        input = (EditText) fragview.findViewById(R.id.mathanswer);
        countdown = (TextView) fragview.findViewById(R.id.countdown);
        // Started after countdown is bound, because the handler writes to that view on each tick.
        start_timer();
    }

    /**
     * EventBus delivers posted KeyEvent objects here on the main thread; a back press only gets a
     * toast and a log line, so it does not leave the page.
     */
    public void onEventMainThread(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            ViewInject.toast(" 请进行家长确认 ");
            Log.v(Tag, " 请进行家长确认 ");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        scheduledThreadPool.shutdown();
    }

    /**
     * The handler is created when the fragment is constructed, on the rest timer's thread, so it
     * is bound to the main looper and handleMessage runs on the main thread. The executor thread
     * only sends messages and never touches views.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 500:
                    // Any tick with countdowntime at 1 or below posts the return event; the count
                    // is then lowered and shown, e.g. 1 becomes 0.
                    if (countdowntime <= 1)
                    {
                        EventBus.getDefault().post(new IntentEventFrag(1, "return"));
                    }
                    countdowntime--;
                    countdown.setText(countdowntime + "  ");
                    break;
            }
        }
    };

    private void start_timer()
    {
        // Delay 0 and a period of one second; the task only sends message 500 and leaves every
        // view change to the handler.
        scheduledThreadPool.scheduleAtFixedRate(new Runnable()
        {

            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = 500;
                handler.sendMessage(msg);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 获得两个随机数
     */
    private void getrandom_xy()
    {
        Random random = new Random();
        // The rejection loops keep x in 10..49 and y in 5..x-1, so x - y is always positive; e.g.
        // x 23 and y 8 give 31 for "+" or 15 for "-".
        x = Math.abs(random.nextInt()) % 50;
        while (x < 10)
        {
            x = Math.abs(random.nextInt()) % 50;
        }
        y = Math.abs(random.nextInt()) % x;
        while (y < 5)
        {
            y = Math.abs(random.nextInt()) % x;
        }

        // temp is 0 or 1, so operator becomes "+" or "-".
        int temp = Math.abs(random.nextInt()) % 2;
        String[] opts = {"+", "-", "-"};
        operator = opts[temp];
        if (operator.equals("+"))
        {
            result = x + y;
        } else
        {
            result = x - y;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sends the playstatus false broadcast each time the page resumes.
        Intent playIntent = new Intent("halin.background.sound");
        playIntent.putExtra("playstatus", false);
        getActivity().sendBroadcast(playIntent);
        Log.v(Tag, " DSRestActivity  playstatus = false     ");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mathok:
                // The answer must match result exactly as a string, so leading zeros or spaces
                // count as wrong; a wrong answer clears the field.
                if (input.getText().toString()
                        .equals(String.valueOf(result)))
                {
                    ViewInject.toast(getString(R.string.answer_yes));
                    EventBus.getDefault().post(new IntentEventFrag(1,"return"));
                } else
                {
                    ViewInject.toast(getString(R.string.answer_no));
                    input.setText("");
                }
                break;

            default:
                break;
        }

    }
}
