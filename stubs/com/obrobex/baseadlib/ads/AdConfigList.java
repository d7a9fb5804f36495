package com.obrobex.baseadlib.ads;

import java.util.ArrayList;

/**
 * Stand-in for the ad library's list of ad sources (com.obrobex.baseadlib.ads), in the order they are tried.
 */
public class AdConfigList extends ArrayList<AdConfig> {
}
