/*
 * Three on or off flags that debugInit passes to SpeedLibrary.setHooks, in the order engine, time,
 * clock.
 */
package com.sy277.sdk.speed.bean;

public class SpeedBean {
    public boolean engine;
    public boolean time;
    public boolean clock;
}
