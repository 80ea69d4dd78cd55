package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's pass-through message; no members are used.
 */
public class GTTransmitMessage {
}
