/* Stand-in for the Umeng social share SDK (not served by any registry): what can be shared. */
package com.umeng.socialize.media;

public interface UMediaObject {
}
