package ixbelia.sixpackabs.absworkout.ads.banner;

/**
 * Told when a funny banner goes away: the user closed it, or it failed to load.
 */
public interface AppWallListener {
    void onAdClosed();
}
