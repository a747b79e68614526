package com.netease.avg.sdk.bean;

/**
 * A page view log that carries the id of what the page shows.
 */
public class DynamicPageClickParam extends PageShowParam {
}
