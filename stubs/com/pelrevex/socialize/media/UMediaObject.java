// Stand-in for the social SDK's media object type.
package com.pelrevex.socialize.media;

public interface UMediaObject {
}
