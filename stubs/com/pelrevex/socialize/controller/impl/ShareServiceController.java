// Stand-in for the social SDK's share service: built by ServiceLoader; the app opens the share board (ShareBoard) itself.
package com.pelrevex.socialize.controller.impl;

import com.pelrevex.socialize.bean.SocializeEntity;

public class ShareServiceController {
	public ShareServiceController(SocializeEntity entity) {
	}
}
