// Plain stand-in for Facebook Audience Network: an ad that reports its events.
package com.facebook.ads;

public interface Ad {
}
