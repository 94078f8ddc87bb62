package com.jalvanor.util;

/**
 * Row of a reply that no screen of this app reads; only Response holds a list of them.
 */
public class DBResultVO {
}
