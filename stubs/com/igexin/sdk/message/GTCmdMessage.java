package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's command result; no members are used.
 */
public class GTCmdMessage {
}
