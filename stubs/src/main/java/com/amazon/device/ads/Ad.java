package com.amazon.device.ads;

/**
 * Stand-in for the second ad network's ad: no ad is ever loaded here.
 */
public interface Ad {
}
