/*
 * Plays background music only while one of the app's activities is in front, and moves the user to
 * a rest screen after a stretch of continuous use. A one-second timer started in onCreate does
 * both jobs, while a broadcast receiver registered in onStartCommand feeds screen on/off and
 * play/pause requests into the screenoff flag and the player. As an observer of ObserverManage it
 * also reacts to messages: a third-party user starts a head-image download whose callback
 * registers and then logs in that user, and other message types start board updates, zip downloads
 * or serial-book queries.
 */
package com.elvaren.dimo_story.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.DSApplication;
import com.elvaren.dimo_story.bean.HttpInterfaceImpl_Bean;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.event.qrcodeevent;
import com.elvaren.dimo_story.fragment.restFrag;
import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.http.qrcodehttp;
import com.elvaren.dimo_story.http.serialsbookdownload;
import com.elvaren.dimo_story.utils.BitmapUtils;
import com.elvaren.dimo_story.utils.DataStorage;
import com.elvaren.dimo_story.utils.DownLoadManager;
import com.elvaren.dimo_story.utils.SoundPlayer;
import com.elvaren.dimo_story.utils.channelInfo;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class BackSoundService extends Service implements Observer {

    /**
     * Application object; onCreate reads the stored user from it.
     */
    DSApplication app ;
    private String Tag = "devlog1";
    private  SoundPlayer bgPlayer;
    /**
     * Custom broadcast action whose boolean extra "playstatus" asks for play or pause; it is also
     * the first action of filter.
     */
    private String startsound = "halin.background.sound";
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);
    private String BookTest="HalinBookTest";

    /**
     * Seconds of continuous use counted by the timer in time_control; only that timer's thread
     * changes it.
     */
    private long count = 0;
    private  ScheduledExecutorService scheduledThreadPoolrest = Executors.newScheduledThreadPool(1);
    IntentFilter filter = new IntentFilter(startsound);
    /**
     * Last serial-book message; the query thread started for opt "1" reads its start, classify ID
     * and order from here.
     */
    serialbookbean mserialbookbean;

    MyReceiver myreceiver = new MyReceiver();

    /**
     * Set when the screen turns off and cleared when it turns on; while it is set, every timer
     * tick keeps the music paused.
     */
    private boolean screenoff = false;

    /**
     * Three worker threads that fetch the details of a serial book's stories in parallel.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    public BackSoundService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app =(DSApplication) getApplication();
        // When there is no stored user, an empty email is sent with the open count.
        ruInfo = app.getRuInfo();

        String email;
        if(ruInfo==null){
            email="";
        }else{
            email=ruInfo.getMailBox();
        }
        if(app!=null){
            channelInfo.getinstance().openappcount(Constants.channelID==null?"debug":Constants.channelID, Constants.imei==null?"null":Constants.imei,email);

            // The "isfirstboolean" flag is written on the first start that finds it unset, so the
            // install count is reported only once per stored data.
            DataStorage ds = new DataStorage(getApplicationContext());
            boolean isfirstboolean = ds.getbooldata("isfirstboolean");
            if(!isfirstboolean){
                ds.inputdata("isfirstboolean",true);
                channelInfo.getinstance().installcount(Constants.channelID,Constants.imei==null?"null":Constants.imei);
            }

            Log.v("devlog",Constants.channelID+"\t "+Constants.imei+"\t ");
        }
        // Registering lets EventBus deliver qrcodeevent to onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // The timer's first tick comes at once and plays or pauses the music, so the player is made first.
        bgPlayer = new SoundPlayer();
        time_control();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Screen and user-present actions share the filter with the custom actions, so one
        // receiver handles all of them.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(BookTest);
        registerReceiver(myreceiver, filter);

        if (bgPlayer == null) {
            bgPlayer = new SoundPlayer();
        }

        // Music starts at once only when the app is in front; otherwise the next timer tick
        // decides.
        if (isAppRunning()) {
            bgPlayer.play(this, R.raw.bg_music, true);
        }

        // From here on update receives every message set on ObserverManage, until onDestroy
        // removes the service.
        ObserverManage.getObserverManage().addObserver(this);
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isReadFrag() {
        return Constants.CurrentFrag.contains("readFrag");
    }
    private boolean isRestFrag() {
        return Constants.CurrentFrag.contains("restFrag");
    }

    // 每秒计数，超过休息时间则切换到休息页面
    private void time_control() {
        // The first tick runs at once, then one per second on the single-thread pool. With
        // Constants.resttime at 5, ticks raise count to 1 through 6; on the sixth tick 6 > 5
        // holds, so the rest screen is posted about six seconds after use began, and count starts
        // again from 0.
        scheduledThreadPoolrest.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                count++;
                // Leaving the app, or reaching the reading, ad-loading or rest screens (which make
                // isAppRunning false or isRestFrag true), restarts the count, so only unbroken use
                // leads to rest.
                if (!isAppRunning()||isRestFrag()) {
                    count = 0;
                }
                if(count > Constants.resttime && !isReadFrag()) {
                    count = 0;
                    Log.v(Tag,"count = Constants.resttime "+count);
                    IntentEventFrag rest = new IntentEventFrag("soundserver", new restFrag());
                    rest.setFrameLayoutID(2);
                    EventBus.getDefault().post(rest);
                }
                // Runs on every tick after the rest check, so the music follows the current state
                // within a second.
                ActivityListen();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private boolean isAppRunning() {

        // Requires the top activity's class name to contain the package name and the current
        // screen to be neither reading nor ad-loading; it uses exact comparison, whereas
        // isReadFrag and isRestFrag test for a substring.
        return getRunningActivityName().contains("com.elvaren.dimo_story") && !Constants.CurrentFrag.equals("readFrag") && !Constants.CurrentFrag.equals("loadadFrag") ;
    }

//    保存get到的图片；
    File loadpicfile = new File(Constants.S_FILE_PATH + "/qqheadlogo.png");
    private String getRunningActivityName(){
        // getRunningTasks(1) returns at most the top task.
        List<ActivityManager.RunningTaskInfo> tasks=((ActivityManager)getSystemService(
                ACTIVITY_SERVICE)).getRunningTasks(1);
        // With no task (e.g. the app's task removed) no activity of the app is running.
        String runningActivity=tasks.isEmpty()?"":tasks.get(0).topActivity.getClassName();
        return runningActivity;
    }

    private void ActivityListen() {
        // A dark screen takes precedence over everything else; otherwise music plays only in the
        // app and away from the rest screen.
        if(screenoff){
            bgPlayer.pause();
        }else{
            if(!isAppRunning()||isRestFrag()){
                bgPlayer.pause();
            }else{
                // 播放背景音乐...
                bgPlayer.start();
            }
        }
    }
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(startsound)){
                boolean Sound_Play_Status = intent.getBooleanExtra("playstatus", false);
                // A play request starts the music only when the app is in front, while a pause
                // request always pauses.
                if(Sound_Play_Status){
                    if(isAppRunning()){
                        bgPlayer.start();
                    }
                }else{
                    bgPlayer.pause();
                }
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // The flag is set only when a player exists.
                if(bgPlayer!=null){
                    bgPlayer.pause();
                    screenoff=true;
                }
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                // Nothing resumes here; the next timer tick restarts the music if the app is in
                // front.
                screenoff=false;
            }else if(BookTest.equals(intent.getAction())){
                Log.v("devlog", "BookTest --------------->   ");
            }
        }
    }

    /**
     * Third-party user from the last login message; login uses its uid, and the download callback
     * uses its activity, name, sex and uid.
     */
    third_register_info user;
    /**
     * The same value is sent when registering and when logging in every third-party account, so
     * the login after registration matches.
     */
    String password = "THIRD_PARTY_LOGIN_PASSWORD";
    @Override
    public void update(Observable observable, Object data) {
        // Each message type is tested with its own if, so the branches are independent and a
        // message matching none of them is ignored.
        if (data instanceof third_register_info){
            user=(third_register_info)data;
            ViewInject.toast("登录中，请稍后。。。");
            // Saves the head image as S_FILE_PATH/qqheadlogo.png; stringResultCallback then goes
            // on to registration.
            new OkHttpRequest.Builder().url(user.getHeadurl()).destFileDir(Constants.S_FILE_PATH + "/").destFileName("qqheadlogo.png")
                    .download(stringResultCallback);

        }
        if(data instanceof String && ((String) data).equals("updateboard")){
            HttpInterfaceImpl.getInstance().updateboard(getBaseContext());
        }

        if(data instanceof HttpInterfaceImpl_Bean){
            HttpInterfaceImpl_Bean DownBean = (HttpInterfaceImpl_Bean)data;
            // Only cmd "1" starts a zip download; other commands do nothing here.
            if(DownBean.getCmd().equals("1")){
                Log.v(Tag,"downLoadZip");

                DownLoadManager.getInstance().NetroiddownLoadZip(getApplicationContext(),DownBean.getMst(),DownBean.getEamil(),DownBean.getCheck());
            }

        }
        if(data instanceof serialbookbean){
            serialbookbean the_as = (serialbookbean)data;
            mserialbookbean=(serialbookbean)data;
            // Opt "1" queries serial books on a new thread, "4" fetches each story's details, and
            // "6" downloads the set; "5" is produced by this method but handled elsewhere.
            if(the_as.getOpt().equals("1")){
                new Thread(new Runnable(){

                    @Override
                    public void run() {
                        HttpInterfaceImpl.getInstance().inquire_serialbook(getBaseContext(),"0",mserialbookbean.getStart(),mserialbookbean.getClassifyID(),mserialbookbean.getOrder());
                    }
                }).start();
            }
            if(the_as.getOpt().equals("4")){
                Log.v(Tag,"------------获取套书详细信息-------------");
                // For example, appIDs "12,34" gives two tasks, each posting one opt "5" message
                // with its story, in whatever order the requests finish.
                final String[] storyids = the_as.getAppIDs().split(",");
                for(final String stId : storyids) {
                    fixedThreadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            HttpInterfaceImpl.getInstance().getAppDetail(2,stId,new HttpCallBack() {
                                @Override
                                public void onSuccess(String json) {
                                    Story mSt = Story.jsonToObj(json);
                                    serialbookbean asb = new serialbookbean();
                                    asb.setOpt("5");
                                    asb.setmSt(mSt);
                                    // This service receives the message too, but opt "5" matches
                                    // none of its branches.
                                    ObserverManage.getObserverManage().setMessage(asb);
                                }
                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    super.onFailure(errorNo, strMsg);
                                    ViewInject.toast("数据获取失败,请重试");
                                }
                            });
                        }
                    });
                }
            }

            if(the_as.getOpt().equals("6")){
                String booksID = the_as.getaSerialbooks().getBindID();
                DSApplication mApp = (DSApplication)getApplication();
                bindAppSearchresponse as = the_as.getaSerialbooks();
                // Uses the current user's mailbox; 2 is passed as isTvOrPad.
                downLoadSerialBookZip(booksID,2, mApp.getRuInfo().getMailBox(), as);

            }
        }
    }

//     下载套书的方法：
    public void downLoadSerialBookZip(String booksID, int isTvOrPad, String email,bindAppSearchresponse as) {
        // Both target folders are created first so the download can write its file.
        if (!new File(Constants.S_ZIP_PATH).exists()) {
            new File(Constants.S_ZIP_PATH).mkdirs();
        }
        if (!new File(Constants.S_APK_PATH).exists()) {
            new File(Constants.S_APK_PATH).mkdirs();
        }
        serialsbookdownload sbload = new serialsbookdownload(this);
        sbload.setBooksID(booksID);
        sbload.setIsTvOrPad(isTvOrPad);
        sbload.setEmail(email);
        sbload.setUrl(Constants.PATH_SERIAL_DOWNLOAD);
        sbload.setDestFileDir(Constants.S_ZIP_PATH);
        // The millisecond suffix keeps repeated downloads of the same set from sharing a file
        // name.
        sbload.setDestFileName(booksID + "_" + System.currentTimeMillis() + ".zip");
        sbload.setAs(as);
        sbload.startdownload();
    }

    //    -----------第三方注册与登录---------------

    private void Third_register(String name,String sex,File filePhoto,String uid){
        // Sex "男" maps to 0 and anything else, null included, to 1.
        HttpInterfaceImpl.getInstance().register(uid,name,"男".equals(sex)?0:1,"","",password,filePhoto,new HttpCallBack() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jObj = new JSONObject(json);
                    // Codes 200 (registered) and 202 (already registered) both lead to login; any
                    // other code shows an error toast, and malformed JSON is only printed.
                    String code = jObj.getString("code");
                    if(code.equals("200")){
                        Log.d("devlog1", "注册成功!");
                        login();
                    }else if(code.equals("202")){
                        login();
                        Log.d("devlog1","已经注册!");
                    }else{
                        ViewInject.toast("注册失败,原因是服务器错误!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ViewInject.toast("失败,原因是:"+strMsg);
            }
        });
    }


    /**
     * Set in onCreate; login declares a local of the same name, so a login does not change this
     * field.
     */
    RegisterUserInfo ruInfo;
    private void login(){
        final DSApplication mApp = (DSApplication)getApplication();

        HttpInterfaceImpl.getInstance().login(user.getUid(), password,new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    String code = jObj.getString("code");
                    if(code.equals("200")){
                        ViewInject.toast("登录成功!");
                        // The condition "1=1" deletes every stored user row, so only the newly
                        // logged-in user remains.
                        DaoHelper.getInstance().delete(RegisterUserInfo.class,"1=1");
                        JSONObject resultObj = jObj.getJSONObject("result");
                        RegisterUserInfo ruInfo = RegisterUserInfo.jsonToObj(resultObj);
                        ruInfo.setIsregisterused(false);
                        mApp.setRegisterUserInfo(ruInfo);
                        DaoHelper.getInstance().add(ruInfo);

                        // The mailbox and registered flag are also kept in the "config"
                        // preferences for reading without the database.
                        PreferenceHelper.write(getBaseContext(), "config", "user_mail_box", ruInfo.getMailBox());
                        PreferenceHelper.write(getBaseContext(), "config", "is_register_user", ruInfo.isregisterused());
                        // Success is announced both as a "LogInSuccess" broadcast and as an
                        // EventBus event.
                        sendBroadcast(new Intent("LogInSuccess"));
                        EventBus.getDefault().post(new IntentEventFrag(1, "loginsuccess"));
                    }else if(code.equals("404")){
                        ViewInject.toast("登录失败,原因是邮箱或密码错误!");
                    }else{
                        ViewInject.toast("登录失败,原因是服务器错误!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ViewInject.toast("登录失败,原因是:" + strMsg);
            }
        });
    }

    public abstract class MyResultCallback<T> extends ResultCallback<T>
    {
        @Override
        public void onBefore(Request request)
        {
            super.onBefore(request);
        }

        @Override
        public void onAfter()
        {
            super.onAfter();

        }
    }
    private ResultCallback<String> stringResultCallback = new MyResultCallback<String>()
    {
        @Override
        public void onError(Request request, Exception e)
        {
            Log.e("TAG", "onError , e = " + e.getMessage());

        }

        @Override
        public void onResponse(String response)
        {
            // Decodes the file the download just wrote, using the user's activity as context.
            Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(user.getAty(),Uri.fromFile(new File(Constants.S_FILE_PATH, "/qqheadlogo.png")));
            // If decoding gives no bitmap, nothing further happens and registration is skipped.
            if(bitmap != null){
                Bitmap photoBm = BitmapUtils.toRoundBitmap(bitmap);
                // The round image is saved in the cache folder and uploaded as the photo.
                File filePhoto =BitmapUtils.saveBitmap(photoBm, getCacheDir() + "/user_photo.png");
                Log.v(Tag,"把图片切成圆形");
                Third_register(user.getName(),user.getSex(),filePhoto,user.getUid());
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted qrcodeevent.
     */
    public void onEventMainThread(qrcodeevent event) {
        qrcodehttp.getInstance().downloadvoice(event.getBookid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close count mirrors the open count from onCreate, with the same defaults for a
        // missing imei or user.
        channelInfo.getinstance().closeappcount(Constants.channelID,Constants.imei==null?"null":Constants.imei,ruInfo==null?"":ruInfo.getMailBox());

        EventBus.getDefault().unregister(this);
        if (bgPlayer != null) {

            bgPlayer.pause();
            // The field is cleared afterwards so the player is not used again.
            bgPlayer.stop();
            bgPlayer = null;
        }
        // Shutting the pool down stops further timer ticks, so ActivityListen stops touching the
        // player.
        scheduledThreadPoolrest.shutdown();
        scheduledThreadPool.shutdown();

        unregisterReceiver(myreceiver);
        ObserverManage.getObserverManage().deleteObserver(this);
    }
}
