package com.bridania.master;

/** The concrete Application that the manifest names: MyApplication as it is. */
public class App extends MyApplication {
}
