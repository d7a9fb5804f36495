package com.my.target.common.models;

/**
 * Stand-in for myTarget (com.my.target.common.models): an ad image. The stand-in serves none.
 */
public class ImageData {
}
