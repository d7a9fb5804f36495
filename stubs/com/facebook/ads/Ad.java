package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads): an ad, as its listeners receive it.
 */
public interface Ad {
}
