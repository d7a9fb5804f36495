/*
 * Stand-in for the guide-tips library com.zj.lib.guidetips (not served): the assets written here
 * are plain, so the stream hands over the asset's bytes as they are.
 */
package com.zj.lib.guidetips;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DecryptInputStream extends FilterInputStream {
    public DecryptInputStream(InputStream in) {
        super(in);
    }
}
