package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.json.JSONObject;

/**
 * Styles the pages shown in the app's page views by adding a style sheet to each page (once per
 * page and style, so the many calls during one load stay cheap), and keeps the text typed into a
 * page's fields across its reloads.
 */
public class PageStateHelper {

    private final PreferenceStore preferences;

    public PageStateHelper(Context context) {
        preferences = new PreferenceStore(context);
    }

    private static void addStyle(WebView view, String id, String css) {
        view.loadUrl("javascript:(function(){try{if(document.getElementById(" + JSONObject.quote(id) + "))return;"
                + "var s=document.createElement('style');s.id=" + JSONObject.quote(id) + ";"
                + "s.innerHTML=" + JSONObject.quote(css) + ";(document.head||document.documentElement).appendChild(s);"
                + "}catch(e){}})()");
    }

    /** Signed out: hides the page's prompts to install other apps. */
    public void applyLoggedOutStyle(WebView view) {
        addStyle(view, "miniLoggedOutStyle",
                "a[href*='play.google.com'],a[href*='itunes.apple.com'],a[href*='market://']{display:none !important;}");
    }

    /** Base look: no tap highlight and no scroll bars. */
    public void applyBaseStyle(WebView view) {
        addStyle(view, "miniBaseStyle",
                "*{-webkit-tap-highlight-color:transparent;}::-webkit-scrollbar{display:none;}");
    }

    /** Layout: the app's toolbar stands in for the page's own top bar. */
    public void applyLayoutStyle(WebView view) {
        addStyle(view, "miniLayoutStyle", "header,#header{display:none !important;}body{padding-top:0 !important;}");
    }

    /** Theme: the page takes the app's main and text colours from the settings. */
    public void applyTheme(WebView view) {
        String main = cssColor(preferences.getString("MainColorKey"));
        String text = cssColor(preferences.getString("TextColorKey"));
        if (main != null && text != null) {
            addStyle(view, "miniThemeStyle", "body,#root,#page{background-color:" + main + " !important;color:" + text + " !important;}");
        }
    }

    // The settings hold Android colours (#AARRGGBB or #RRGGBB); CSS reads 8 digits as #RRGGBBAA, so
    // they go over as rgba(). Null when the setting is no colour.
    private static String cssColor(String value) {
        try {
            int color = Color.parseColor(value);
            return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                    + (Color.alpha(color) / 255f) + ")";
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** All of the above, for the screens that apply them in one call. */
    public void applyCustomizations(WebView view) {
        applyBaseStyle(view);
        applyLayoutStyle(view);
        applyTheme(view);
    }

    /** Keeps the text of the page's fields in the page's session storage and puts it back after a reload. */
    public void savePageState(WebView view) {
        view.loadUrl("javascript:(function(){try{var f=document.querySelectorAll('textarea,input[type=text]');"
                + "for(var i=0;i<f.length;i++){var k='mini_'+location.pathname+'_'+(f[i].name||i);"
                + "if(!f[i].value&&sessionStorage.getItem(k))f[i].value=sessionStorage.getItem(k);"
                + "if(f[i].miniSaved)continue;f[i].miniSaved=1;"
                + "f[i].addEventListener('input',function(k){return function(){sessionStorage.setItem(k,this.value);};}(k));}"
                + "}catch(e){}})()");
    }
}
