/*
 * Declares a single callback method that takes one string tag.
 */
package com.seltevio.dlfootball;

public interface WebViewJavaScriptFunction {

    void  onJsFunctionCalled(String tag);
}
