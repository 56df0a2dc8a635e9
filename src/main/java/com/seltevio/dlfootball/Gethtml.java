/*
 * Fetches two remote pages with Jsoup: gethtml returns the HTML of the league page's body element
 * and getVersion returns the version page's title. Each stores its result in a field and returns
 * that field; on IOException the stack trace is printed and the previous value, null at first, is
 * returned.
 */
package com.seltevio.dlfootball;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Gethtml {
    //获得html网页代码函数
    Document docu=null;
    String html = null;
    String version=null;
    Document docuversion = null;
    public String gethtml(){

        try {
            docu = Jsoup.connect("http://www.scores.example/urlleague").get();
            Element body = docu.body();

            html= body.toString();
     } catch (IOException e) {
            e.printStackTrace();
        }

            return html;
    }
    public String getVersion(){
        try {
            docuversion = Jsoup.connect("http://www.scores.example/version/index.html").get();
            version=docuversion.title();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return version;
    }
}
