/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.netease.avg.sdk.bean;

public class RestartServiceEvent {
}
