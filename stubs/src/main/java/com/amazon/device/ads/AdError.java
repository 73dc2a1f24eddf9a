package com.amazon.device.ads;

/**
 * Stand-in for the second ad network's load error: no ad is ever loaded here.
 */
public class AdError {
}
