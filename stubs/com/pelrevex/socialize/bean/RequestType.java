// Stand-in for the social SDK's request kind.
package com.pelrevex.socialize.bean;

public enum RequestType {
	SOCIAL, ANALYTICS
}
