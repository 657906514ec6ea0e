package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts;

import org.json.JSONObject;

/**
 * Builds the javascript: URLs the page views inject. Scripts that read a value report it through
 * alert(label + value), which the chrome clients' onJsAlert parse by label. Every script is
 * wrapped in try/catch, because the pages change while they load and the scripts run many times.
 */
public class ScriptBuilder {

    private static String js(String body) {
        return "javascript:(function(){try{" + body + "}catch(e){}})()";
    }

    private static String q(String value) {
        return JSONObject.quote(value == null ? "" : value);
    }

    /** alert(label + the property of the first element of the class); nothing when it is absent. */
    public String alertScript(String label, String className, String property) {
        return alertProperty(label, className, 0, property);
    }

    /** alert(label + the property of the index-th element of the class); nothing when it is absent. */
    public String alertProperty(String label, String className, int index, String property) {
        return js("var e=document.getElementsByClassName(" + q(className) + ")[" + index + "];"
                + "if(e&&e[" + q(property) + "]!==undefined)alert(" + q(label) + "+e[" + q(property) + "]);");
    }

    /** alert(label + the property of a child (by class) of an element (by class)); nothing when absent. */
    public String alertChildProperty(String label, String parentClass, int parentIndex, String childClass,
                                     int childIndex, String property) {
        return js("var p=document.getElementsByClassName(" + q(parentClass) + ")[" + parentIndex + "];"
                + "var e=p&&p.getElementsByClassName(" + q(childClass) + ")[" + childIndex + "];"
                + "if(e&&e[" + q(property) + "]!==undefined)alert(" + q(label) + "+e[" + q(property) + "]);");
    }

    /** alert(label + the property of the first child (by class) of the element with the id), "0" when absent (a counter at zero). */
    public String readElementById(String label, String id, String childClass, String property) {
        return js("var p=document.getElementById(" + q(id) + ");"
                + "var e=p&&p.getElementsByClassName(" + q(childClass) + ")[0];"
                + "alert(" + q(label) + "+((e&&e[" + q(property) + "])?e[" + q(property) + "]:'0'));");
    }

    /** Each element of the class alerts the message when clicked (hooked once per element). */
    public String alertOnClick(String className, String message) {
        return js("var a=document.getElementsByClassName(" + q(className) + ");"
                + "for(var i=0;i<a.length;i++){if(a[i].miniAlert)continue;a[i].miniAlert=1;"
                + "a[i].addEventListener('click',function(){alert(" + q(message) + ");});}");
    }

    /** Clicks the first element that matches the CSS selector, or else the first element of that class. */
    public String clickScript(String selector) {
        return js("var e=null;try{e=document.querySelector(" + q(selector) + ");}catch(x){}"
                + "if(!e)e=document.getElementsByClassName(" + q(selector) + ")[0];if(e)e.click();");
    }

    /** Clicks the element matching a selector the caller gives already quoted, e.g. "\"[name='x']\"". */
    public String nameClickScript(String quotedSelector) {
        return js("var e=document.querySelector(" + quotedSelector + ");if(e)e.click();");
    }

    /** Hides the index-th element of the class. */
    public String hideByClassName(String className, int index) {
        return js("var e=document.getElementsByClassName(" + q(className) + ")[" + index + "];"
                + "if(e)e.style.display='none';");
    }

    /** Hides every element with the tag name. */
    public String elementScript(String tagName) {
        return js("var a=document.getElementsByTagName(" + q(tagName) + ");"
                + "for(var i=0;i<a.length;i++)a[i].style.display='none';");
    }

    /** Removes every element of the class. */
    public String cleanupScript(String className) {
        return js("var a=document.getElementsByClassName(" + q(className) + ");"
                + "while(a.length>0)a[0].parentNode.removeChild(a[0]);");
    }

    /** Shows the page body again and scrolls to its top. */
    public String revealScript() {
        return js("document.body.style.display='block';document.body.style.visibility='visible';window.scrollTo(0,0);");
    }

    /** document.method + args + tail, e.g. ("getElementsByClassName", "(\"x\")[0]", ".remove()"). */
    public String modifyElement(String method, String args, String tail) {
        return js("document." + method + args + tail + ";");
    }

    /** Scrolls a message thread to its newest message. */
    public String build() {
        return js("window.scrollTo(0,document.body.scrollHeight);");
    }

    /**
     * Hooks every video of the page: playing or tapping one reports its address as
     * "MiniVideo:" + url instead of playing it in the page.
     */
    public String commonScript() {
        return js("var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){if(v[i].miniVideo)continue;v[i].miniVideo=1;"
                + "v[i].addEventListener('play',function(){this.pause();alert('MiniVideo:'+(this.currentSrc||this.src));});}"
                + "var d=document.querySelectorAll('[data-sigil*=inlineVideo]');"
                + "for(var j=0;j<d.length;j++){if(d[j].miniVideo)continue;d[j].miniVideo=1;"
                + "d[j].addEventListener('click',function(ev){try{var s=JSON.parse(this.getAttribute('data-store')).src;"
                + "if(s){ev.preventDefault();ev.stopPropagation();alert('MiniVideo:'+s);}}catch(x){}},true);}");
    }

    /** Profile details of the mobile profile page: 0 "ClientName:", 1 "ProfilePic:", 2 "CoverPic:" ("0" when absent). */
    public String mobileProfileScript(int part) {
        return profileScript(part, "#cover-name-root h3, ._6x2x, h3", "img.profpic, ._1v8v img, i.profpic",
                "#profile_cover_photo_container img, .coverPhoto, ._42b6");
    }

    /** The same three details on the desktop profile page. */
    public String desktopProfileScript(int part) {
        return profileScript(part, "#fb-timeline-cover-name, h1", "img.profilePic, .profilePicThumb img",
                "img.coverPhotoImg, .cover img");
    }

    private static String profileScript(int part, String nameSelector, String pictureSelector, String coverSelector) {
        switch (part) {
            case 0:
                return js("var e=document.querySelector(" + q(nameSelector) + ");"
                        + "alert('ClientName:'+((e&&e.innerText)?e.innerText:'0'));");
            case 1:
                return js(imageValue(pictureSelector) + "alert('ProfilePic:'+u);");
            default:
                return js(imageValue(coverSelector) + "alert('CoverPic:'+u);");
        }
    }

    // u = the image's src, or else its background-image (url("...")), or "0"
    private static String imageValue(String selector) {
        return "var e=document.querySelector(" + q(selector) + ");var u='0';"
                + "if(e){if(e.src){u=e.src;}else{var b=window.getComputedStyle(e).backgroundImage;if(b&&b!='none')u=b;}}";
    }
}
