/*
 * Gives a friend picker its lists: up to five recent contacts and the full friend list sorted by
 * the first letter of each pinyin initial. init reads both from the local friend store through
 * FriendsUtils, and when the stored list is null or empty it starts a server fetch through
 * UMSocialService. The fetch callback stores and sorts the result, then sends a message to the
 * Handler, which makes the listener calls on the thread that built the controller. That thread
 * needs a Looper, because new Handler() uses the current thread's Looper. mFriends is shared
 * between the callback and the Handler.
 */
package com.pelrevex.socialize.view.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.StatusCode;
import com.pelrevex.socialize.bean.UMFriend;
import com.pelrevex.socialize.controller.UMServiceFactory;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.utils.FriendsUtils;
import com.pelrevex.socialize.utils.Log;
import com.pelrevex.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAtController {

    // 异步更新的回调生命Listener
    public interface ASyncLifeListener {

        // 异步更新开始
        void onUpdateStart();

        // 异步操作成功前的准备
        void onReadyFriends(List<UMFriend> friends);

        // 异步操作成功前的准备
        void onReadyRecentlyFriends(List<UMFriend> friends);

        // 异步更新成功
        void onUpdated(List<UMFriend> friends);

        // 异步更新失败
        void onUpdateFailed();
    }

    private static final String TAG = ShareAtController.class.getName();
    // 最多显示的近期联系人个数
    private static final int MAX_RECENTLY_NUM = 5;

    /**
     * Null means no friend list is held yet, and the Handler branches on that state.
     */
    private List<UMFriend> mFriends;
    private List<UMFriend> mRecentlyFriends;

    // 参数数据
    private String mDescription;
    private Context mContext;
    private SHARE_MEDIA mPlatform;
    private UMSocialService mController;
    private String mUsid;

    /**
     * Set this before init, since every callback is skipped while it is null.
     */
    private ASyncLifeListener mAsyncListener;

    // Handler标识
    private final static int FLAG_INCOMING_START = 0x01;
    private final static int FLAG_INCOMING_SUCCESS = 0x02;
    private final static int FLAG_INCOMING_FAILED = 0x03;

    // 复合操作时接受消息
    private Handler mIncoming;


    public ShareAtController(Context context, SHARE_MEDIA platform, String description) {

        mDescription = description;
        mContext = context;
        mPlatform = platform;
        mUsid =  OauthHelper.getUsid(mContext, mPlatform);
        // Messages carry no data and only select a branch. The list itself travels through
        // mFriends.
        mIncoming = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // init nulls mFriends before fetching, so onUpdateStart fires only when a list
                    // was already held.
                    case FLAG_INCOMING_START: {
                        if (mFriends != null && mAsyncListener != null) {
                            mAsyncListener.onUpdateStart();
                        }
                    }
                        break;
                    case FLAG_INCOMING_SUCCESS: {

                        // With no list held, the list is re-read from the store, and a null result
                        // reports failure.
                        if(mFriends  == null) {
                            mFriends = getSortFriends(mUsid);
                            if (mAsyncListener != null && mFriends != null) {
                                mAsyncListener.onReadyFriends(mFriends);
                            } else if (mAsyncListener != null) {
                                mAsyncListener.onUpdateFailed();
                            }

                        } else if (mAsyncListener != null) {
                            // This is the list onComplete sorted and stored.
                            mAsyncListener.onReadyFriends(mFriends);
                            mAsyncListener.onUpdated(mFriends);
                        }
                    }
                        break;
                    case FLAG_INCOMING_FAILED: {
                        if (mAsyncListener != null) {
                            mAsyncListener.onUpdateFailed();
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        mController = UMServiceFactory.getUMSocialService(mDescription);
    }

    public void setAsyncListener(ASyncLifeListener asyncListener) {
        mAsyncListener = asyncListener;
    }

    /**
     * Recent friends are reported first, then the stored full list. An empty store is turned into
     * null before the fetch, so the Handler treats the fetch as the first load.
     */
    public void init() {
        // 构建近期联系人
        mRecentlyFriends = getRecentlyFriends(mUsid);
        if (mAsyncListener != null && mRecentlyFriends != null) {
            mAsyncListener.onReadyRecentlyFriends(mRecentlyFriends);
        }

        // 从缓存中获取粉丝信息。
        mFriends = getSortFriends(mUsid);
        if (mFriends == null || mFriends.size() == 0) {
            mFriends = null;
            updateFriends();
        } else {
            if (mAsyncListener != null) {
                mAsyncListener.onReadyFriends(mFriends);
            }
        }
    }

    /**
     * A null friend is ignored. Otherwise the friend is passed to FriendsUtils.updateFriend, which
     * the recent list is read back from.
     */
    public void updateAtTime( UMFriend friend) {

        if(friend != null) {
            FriendsUtils.updateFriend(mContext, friend);
        }
    }

    /**
     * A null stored list is returned as null. If sorting throws, the caller gets an empty list.
     */
    private List<UMFriend> getSortFriends(String usid) {
        List<UMFriend> friends = FriendsUtils.getFriends(mContext);

        if (friends != null) {
            try {
                // This is a JVM-wide property that makes Collections.sort use the legacy merge
                // sort.
                System.setProperty("java.util.Arrays.useLegacyMergeSort",
                        "true");
                Collections.sort(friends, new ComparatorFriend());
            } catch (Exception e) {
                Log.e(TAG, "unsort friends.", e);
                friends = new ArrayList<UMFriend>();
            }
        }

        return friends;
    }

    private List<UMFriend> getRecentlyFriends(String usid) {

        return FriendsUtils.getRecentFriends(mContext, MAX_RECENTLY_NUM);
    }

    /**
     * Only the first character of each initial is compared, so 'b' against 'a' gives 1 and puts
     * lhs after rhs. Uppercase sorts before lowercase, since 'Z' is 90 and 'a' is 97. Names with
     * equal first letters compare equal and keep their input order, because Collections.sort is
     * stable.
     */
    private class ComparatorFriend implements Comparator<UMFriend> {

        @Override
        public int compare(UMFriend lhs, UMFriend rhs) {

            UMFriend.PinYin lp = lhs.getPinyin();
            UMFriend.PinYin rp = rhs.getPinyin();

            char lanchar = lp.mInitial.charAt(0);
            char ranchar = rp.mInitial.charAt(0);

            return lanchar - ranchar;
        }

    }

    /**
     * The request runs asynchronously, and results come back only through the Handler messages
     * sent below.
     */
    public void updateFriends() {

        SocializeListeners.FetchFriendsListener updateFriendsListener = new SocializeListeners.FetchFriendsListener() {

            @Override
            public void onStart() {

                mIncoming.sendEmptyMessage(FLAG_INCOMING_START);
            }

            @Override
            public void onComplete(int status, List<UMFriend> friends) {

                // An exception from caching or sorting also ends as a failure message, so the
                // listener always hears back.
                try {
                    // Only HTTP-style 200 with a non-null list counts as success. The list is
                    // cached, then sorted as the cached one is, before being stored and announced.
                    if (status == 200 && friends != null) {
                        FriendsUtils.addFriends(mContext, friends);
                        Collections.sort(friends, new ComparatorFriend());
                        mFriends = friends;
                        mIncoming.sendEmptyMessage(FLAG_INCOMING_SUCCESS);
                    } else {
                        // The failure message is queued before the error is shown for this status.
                        mIncoming.sendEmptyMessage(FLAG_INCOMING_FAILED);
                        StatusCode.showErrMsg(mContext, status,
                                null);
                    }
                } catch (Exception e) {
                    mIncoming
                            .sendEmptyMessage(FLAG_INCOMING_FAILED);
                    Log.w(TAG, "update friends failed " + e.toString());
                }
            }
        };

        mController.getFriends(mContext, updateFriendsListener, mPlatform);
    }

}
