package com.amazon.device.ads;

/**
 * Stand-in for the second ad network's ad properties: no ad is ever loaded here.
 */
public class AdProperties {
}
