package com.quavonex.netmemo;

// Trigger class that forces the data binding engine to be started.
public class DataBindingTriggerClass {
}
