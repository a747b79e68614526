package com.netease.nis.bugrpt.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the crash report SDK's parameter map: a map that keeps its pairs in the order they
 * were added.
 */
public class ParamMap<K, V> extends LinkedHashMap<K, V> {
}
