package com.obrobex.zjad;

/**
 * Stand-in for the maker's own-ads library (com.obrobex.zjad): the keys of its ad sources, the class
 * names of its adapters. Those adapters are not part of the stand-in, so the waterfall skips these
 * sources.
 */
public class ZjadAdTypes {
    public static final String NATIVE = "com.obrobex.zjad.ZjadNativeCard";
    public static final String NATIVE_BANNER = "com.obrobex.zjad.ZjadNativeBanner";
}
