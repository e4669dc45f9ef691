/*
 * Hands out a new SocialServiceController for a descriptor and request type, reusing an entity
 * from SocialServiceController.entityCache when one fits.
 */
package com.pelrevex.socialize.controller;

import com.pelrevex.socialize.bean.RequestType;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.impl.SocialServiceController;

public abstract class UMServiceFactory {

  /**
   * 获取门面实现
   *
   * @deprecated
   */
  @Deprecated
  public static UMSocialService getUMSocialService(final String desc, RequestType type) {
      if(type == null){
        type = RequestType.SOCIAL;
      }
      
      SocialServiceController service = null;
      // The cache key is desc followed by the type's string form; a hit wraps the shared cached
      // entity in a fresh controller.
      String key = desc + type;
      if(SocialServiceController.entityCache.containsKey(key)){
        SocializeEntity entity = SocialServiceController.entityCache.get(key);
        service = new SocialServiceController(entity);
      }else{
        String defaultService = desc + RequestType.SOCIAL;
        SocializeEntity entity = null;
        // An ANALYTICS miss derives its entity from the SOCIAL entry for the same desc via
        // cloneNew. Any other miss builds a fresh entity, which this method does not store.
        if(type == RequestType.ANALYTICS && SocialServiceController.entityCache.containsKey(defaultService)){
           entity = SocialServiceController.entityCache.get(defaultService); 
           entity = SocializeEntity.cloneNew(entity, type);
        }else{
           entity = new SocializeEntity(desc, type);
        }
        
        service = new SocialServiceController(entity);
      }
      return service;
  }
  
	public static UMSocialService getUMSocialService(String desc) {
	    return getUMSocialService(desc,null);
	}
  
}
