/*
 * Creates service objects for a SocializeEntity by kind. createService delegates to a ServiceKind
 * constant: AUTH and SHARE construct their controllers directly, while COMMENT, LIKE and
 * USER_CENTER load an implementation class by name through instantiate. When loading or
 * construction throws, instantiate falls back to createFallback. For these three kinds, that
 * returns an anonymous stub whose methods only log a warning through logFailure. Callers receive
 * Object and must cast it to the interface that matches the kind.
 */
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SnsAccount;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.bean.UMComment;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.utils.Log;

import java.lang.reflect.Constructor;

/**
 * 服务加载器
 */
public final class ServiceLoader {
  /**
   * Warnings are tagged with UMServiceFactory's class name, not this class's.
   */
  private static final String logTag = UMServiceFactory.class.getName();

  /**
   * params passes through unchanged; only USER_CENTER reads it, using its first element as the
   * AuthService constructor argument.
   */
  public static final Object createService(
      SocializeEntity entity, ServiceKind kind, Object... params) {
    return kind.create(entity, params);
  }


  /**
   * 服务类型
   */
  public enum ServiceKind {
    /**
     * Constructed without reflection; createFallback builds the same controller, so AUTH never
     * yields a logging stub.
     */
    AUTH {
      @Override
      public Object create(SocializeEntity pEntity, Object... params) {
        return new com.pelrevex.socialize.controller.impl.AuthServiceController(pEntity);
      }

      @Override
      protected Object createFallback(SocializeEntity pEntity, Object... params) {
        return new com.pelrevex.socialize.controller.impl.AuthServiceController(pEntity);
      }
    },
    COMMENT {
      private static final String COMMENT_IMPL_CLASS =
          "com.pelrevex.socialize.controller.impl.CommentServiceImpl";

      @Override
      public Object create(SocializeEntity pEntity, Object... params) {
        return instantiate(COMMENT_IMPL_CLASS, pEntity, params);
      }

      @Override
      protected Object createFallback(SocializeEntity pEntity, Object... params) {
        // Stub used when the comment implementation cannot be created: every call only logs one
        // warning, and the listener is never invoked.
        return new CommentService() {
          final String message =
              "init CommentService failed,please add SocialSDK_comment.jar file";

          @Override
          public void getComments(Context context,
              SocializeListeners.FetchCommetsListener listener, long timeStamp) {
            logFailure(message);
          }

          @Override
          public void openComment(Context context, boolean isHorizontalView) {
            logFailure(message);
          }

          @Override
          public void postComment(Context context, UMComment comment,
              SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms) {
            logFailure(message);
          }
        };
      }
    },
    SHARE {
      @Override
      public Object create(SocializeEntity pEntity, Object... params) {
        return new com.pelrevex.socialize.controller.impl.ShareServiceController(pEntity);
      }

      @Override
      protected Object createFallback(SocializeEntity pEntity, Object... params) {
        return new com.pelrevex.socialize.controller.impl.ShareServiceController(pEntity);
      }
    },
    LIKE {
      private static final String LIKE_IMPL_CLASS =
          "com.pelrevex.socialize.controller.impl.LikeServiceImpl";

      @Override
      public Object create(SocializeEntity pEntity, Object... params) {
        return instantiate(LIKE_IMPL_CLASS, pEntity, params);
      }

      @Override
      protected Object createFallback(SocializeEntity pEntity, Object... params) {
        return new LikeService() {
          @Override
          public void postUnLike(Context context, SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_like.jar file");
          }

          @Override
          public void postLike(Context context, SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_like.jar file");
          }

          @Override
          public void likeChange(Context context, SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_like.jar file");
          }
        };
      }
    },
    USER_CENTER {
      private static final String USER_CENTER_IMPL_CLASS =
          "com.pelrevex.socialize.controller.impl.UserCenterServiceImpl";

      @Override
      public Object create(SocializeEntity pEntity, Object... params) {
        return instantiate(USER_CENTER_IMPL_CLASS, pEntity, params);
      }

      @Override
      protected Object createFallback(SocializeEntity pEntity, Object... params) {
        // Same behaviour for the user center: all five methods log one warning and leave their
        // listeners uncalled.
        return new UserCenterService() {
          @Override
          public void showLoginDialog(Context context,
              SocializeListeners.LoginListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_ucenter.jar file");
          }

          @Override
          public void openUserCenter(Context context, int... styles) {
            logFailure("init LikeService failed,please add SocialSDK_ucenter.jar file");
          }

          @Override
          public void loginout(Context context, SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_ucenter.jar file");
          }

          @Override
          public void login(Context activity, SHARE_MEDIA platform,
              SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_ucenter.jar file");
          }

          @Override
          public void login(Context context, SnsAccount account,
              SocializeListeners.SocializeClientListener listener) {
            logFailure("init LikeService failed,please add SocialSDK_ucenter.jar file");
          }
        };
      }
    };

    /**
     * Base defaults return null; every listed constant overrides both create and createFallback.
     */
    public Object create(SocializeEntity pEntity, Object... params) {
      return null;
    }

    protected Object createFallback(SocializeEntity pEntity, Object... params) {
      return null;
    }

    /**
     * Loads className by reflection and calls the public constructor for the kind. USER_CENTER
     * needs (SocializeEntity, AuthService) and passes params[0]; all others need (SocializeEntity)
     * alone. Any Exception is caught and replaced by createFallback's result, so the caller gets a
     * stub without an exception. This covers a missing class or constructor, a throwing
     * constructor, or an empty or wrongly typed params for USER_CENTER.
     */
    public Object instantiate(String className, SocializeEntity pEntity, Object... params) {
      Object service = null;
      try {
        Class<?> loadedService = Class.forName(className);
        if (this == USER_CENTER) {
          // 用户中心特殊处理
          Constructor<?> constructor =
              loadedService.getConstructor(SocializeEntity.class, AuthService.class);
          service = constructor.newInstance(pEntity, params[0]);
        } else {
          // 其他服务默认一个参数
          Constructor<?> constructor = loadedService.getConstructor(SocializeEntity.class);
          service = constructor.newInstance(pEntity);
        }
      } catch (Exception e) {
        service = createFallback(pEntity, params);
      }

      return service;
    }

    /**
     * Logs at warning level only; nothing is thrown or returned.
     */
    protected void logFailure(String message) {
      Log.w(logTag, message);
    }
  }

}
